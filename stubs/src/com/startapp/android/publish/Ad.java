// Stand-in for the StartApp SDK's Ad: the base type handed to AdEventListener.
package com.startapp.android.publish;

public abstract class Ad {
}
