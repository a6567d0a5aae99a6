/*
 * List adapter that draws DrtRecord rows: car name, time, price tier, discount badge, new and
 * purchased markers, and a car image. When enabled, one fixed position becomes a native
 * advertisement row instead. getItemViewType marks that position as the ad type. getView then
 * inflates either the ad layout, filled by AdMob or StartApp depending on the vendor string, or
 * the normal row, whose ViewHolder is stored in the view tag. The shared holder field is
 * reassigned on each normal-row bind and read by SetPriceIcon and SetDiscount, so those helpers
 * act on the row currently being bound. The ad listeners fill in or hide the views saved by the
 * most recent ad-row setup.
 */
package com.dordarel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.List;

public class BinderData extends BaseAdapter{
	static final String KEY_RACE_TYPE = "race_type"; 
	static final String KEY_RESULT_LEVEL = "result_level"; 
	static final String KEY_RECORD_KEY = "record_key"; 
	static final String KEY_CAR_NAME = "car_name"; 
	static final String KEY_RECORD_TIME = "record_time";
	static final String KEY_CAR_ID = "car_id";
	static final String KEY_PURCHASE_ID = "purchase_id";
	static final String KEY_PAYMENT_TYPE = "record_payment_type";
	static final String KEY_RECORD_DATA= "record_data"; 
	static final String KEY_RECORD_NEW = "record_new"; 
	/**
	 * Holder of the row currently being bound. SetPriceIcon and SetDiscount read this field
	 * instead of taking the holder as a parameter.
	 */
	ViewHolder holder;
	List<DrtRecord> RecordData;
	 Context app_context;
	 LayoutInflater inflater;
	 ImageView thumb_image;
	 int Measuredwidth = 0;
	 int Measuredheight = 0;
	 /**
	  * When false, discount badges stay hidden even for the paid tiers.
	  */
	 boolean SHOW_DISCOUNT=false;
	 //Advertisement
	 private int NATIVE_AD_POSITION=0;
	 
	 //Advertisement
	 //AdMob ad 
	 private String NATIVE_BANNER_ADMOB_UNIT_ID="";
	 /**
	  * The value "STARTUP" selects the StartApp ad; any other value leads to the AdMob banner.
	  */
	 private String NATIVE_BANNER_AD_VENDOR="";
	 /**
	  * When false, getItemViewType reports every position as a normal row.
	  */
	 private boolean SHOW_NATIVE_ADD=false;
	 //AdMob banner view
	 private AdView adView;
	 /**
	  * View type ids returned by getItemViewType. They must stay between 0 and TYPE_COUNT minus 1,
	  * as the adapter's view recycling expects.
	  */
	 private static final int TYPE_ITEM_NORMAL = 0;
	 private static final int TYPE_ITEM_ADVERTISEMENT = 1;
	 private static final int TYPE_COUNT = 2;
	 //StartApp ad
	 private StartAppNativeAd startAppNativeAd;
	 /**
	  * Set from the first ad the StartApp listener receives. Clicks on the ad views are passed on
	  * only once it is non-null.
	  */
	 private NativeAdDetails nativeAd = null;
	 private ImageView imgStartApp = null;
	 private ImageView imgStartAppFire = null;
	 private TextView txtStartApp = null;
	 private TextView txtDescStartApp = null;
	 private TextView txtAdvertisement = null;
	 private TextView txtInstall = null;
	 private RelativeLayout rl_adlayout = null;
	 private RelativeLayout rl_StartAppBanner = null;
	//Advertisement
	public BinderData(){
	}
	/**
	 * The record list is kept by reference, not copied. A null list makes getCount report zero
	 * rows.
	 */
	public BinderData(Context context, List<DrtRecord> rd, boolean discount, boolean ShowNativeBanner,String adMobId,String NativeBannerVendor,int NativePosition) {        
    /************* BinderData Constructor *****************/
        RecordData=rd; 
        this.app_context = context;
        inflater = (LayoutInflater) this.app_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.SHOW_DISCOUNT=discount;
        this.SHOW_NATIVE_ADD = ShowNativeBanner;
        this.NATIVE_BANNER_ADMOB_UNIT_ID=adMobId;
        this.NATIVE_BANNER_AD_VENDOR=NativeBannerVendor;
        this.NATIVE_AD_POSITION=NativePosition;
    }
	 
	@Override
	public int getCount() {
		
		// A null record list gives an empty list view instead of an exception.
		return RecordData!=null?RecordData.size():0;

	}
	
	@Override
	public Object getItem(int arg0) {
		// Rows are looked up in RecordData by position inside getView, not through getItem or
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	/**
	 * The color string must be something Color.parseColor accepts, such as "#bfbfbf"; an
	 * unparseable string throws IllegalArgumentException.
	 */
	public void SetPaymentTextViewStyle(TextView tview, String text, String color){
		
		tview.setText(text);
		tview.setTextColor(Color.parseColor(color));
	}
	@Override
    public int getItemViewType(int position) {
        // For example, with ads on and position 2, row 2 is the ad type and every other row is
        // normal; with ads off, row 2 is normal too. The ad row uses an index inside getCount, so
        // the record at that index is not drawn as a car row.
        return (this.SHOW_NATIVE_ADD && position == this.NATIVE_AD_POSITION) ? TYPE_ITEM_ADVERTISEMENT : TYPE_ITEM_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    /**
     * Creates a smart-banner AdView inside the row's AdLayout container and starts loading it. If
     * the load fails, admobListener hides that container.
     */
    private void setAdmobAd(View rowView){
	  //AdMob	
	  rl_adlayout = (RelativeLayout) rowView.findViewById(R.id.AdLayout);
      adView = new AdView(this.app_context);
      adView.setAdSize(AdSize.SMART_BANNER);
      adView.setAdUnitId(NATIVE_BANNER_ADMOB_UNIT_ID);
      rl_adlayout.addView(adView);
      
      // Block of code to request an AdMob add
      AdRequest adRequest = new AdRequest.Builder()
      .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
      .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
      .build();
      // Registered before loadAd so that a load failure reaches admobListener.
      adView.setAdListener(admobListener);
   // Start loading the ad in the background.        
      adView.loadAd(adRequest);
      
    }
    private AdListener admobListener = new AdListener() {
		@Override
		public void onAdOpened() {}
		@Override
		public void onAdFailedToLoad(int error) {
			// rl_adlayout holds the container from the most recent setAdmobAd call, and only that
			// container is hidden.
			if(rl_adlayout!=null){
				rl_adlayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * One click handler shared by every StartApp ad view. It reports the click for the loaded ad
	 * and does nothing until an ad has arrived.
	 */
	public View.OnClickListener StartAppOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (nativeAd != null) {
				nativeAd.sendClick(app_context);
				
			} 
		}
	};
	/**
	 * Saves the ad row's views in fields so nativeAdListener can fill them later. It wires the
	 * image and four text views to the shared click handler, then requests a single native ad
	 * whose 150x150 image is downloaded automatically.
	 */
	public void setStartAppAd(View rowView){
		 imgStartApp = (ImageView) rowView.findViewById(R.id.imgStartApp);
		 imgStartAppFire = (ImageView) rowView.findViewById(R.id.imgStartAppFire);
		 this.txtAdvertisement= (TextView) rowView.findViewById(R.id.txtAdvertisement);
		 this.txtInstall = (TextView) rowView.findViewById(R.id.txtInstall);
		 this.txtStartApp = (TextView) rowView.findViewById(R.id.txtStartApp);
		 this.txtDescStartApp= (TextView) rowView.findViewById(R.id.txtDescStartApp);
		 rl_StartAppBanner = (RelativeLayout) rowView.findViewById(R.id.rl_StartAppBanner);
		 int[] txtviews = {R.id.txtStartApp,R.id.txtDescStartApp,R.id.txtInstall,R.id.txtAdvertisement};
		 
		 // Each of the four ids must resolve to a TextView in the ad layout; otherwise
		 // setOnClickListener throws a NullPointerException.
		 for(int i = 0; i<txtviews.length; i++){
			 TextView textview = (TextView) rowView.findViewById(txtviews[i]);
			 textview.setOnClickListener(StartAppOnClickListener);
		 }
		 imgStartApp.setOnClickListener(StartAppOnClickListener);
		 // Native ad
		 startAppNativeAd = new StartAppNativeAd(this.app_context);
			startAppNativeAd.loadAd(new NativeAdPreferences()
					.setAdsNumber(1)
					.setAutoBitmapDownload(true)
					.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150), nativeAdListener);
	}
	private AdEventListener nativeAdListener = new AdEventListener() {

		@Override
		public void onReceiveAd(Ad arg0) {
			// Only the first ad in the list is used, which matches setAdsNumber(1) in the request.
			ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd
					.getNativeAds(); // get NativeAds list
			if (nativeAdsList.size() > 0) {
				nativeAd = nativeAdsList.get(0); // Pick first ad from list
			}
			// The impression is sent as soon as an ad exists. The views are filled only when the
			// image and title views were found by setStartAppAd.
			if (nativeAd != null) {
				nativeAd.sendImpression(app_context);
				if (imgStartApp != null && txtStartApp!=null) {
					imgStartApp.setEnabled(true);
					txtStartApp.setEnabled(true);
					txtDescStartApp.setEnabled(true);
					rl_StartAppBanner.setVisibility(View.VISIBLE);
					imgStartApp.setImageBitmap(nativeAd.getImageBitmap()); // Set ad image
					txtStartApp.setText(nativeAd.getTitle());
					txtDescStartApp.setText(nativeAd.getDescription());
				}
			}
		}
		@Override
		public void onFailedToReceiveAd(Ad arg0) {
			// A failed load changes nothing, so the ad row keeps what its layout shows by default.
			if (txtStartApp != null) {
				// Something goes wrong
			}
		}
	};
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		int ItemViewType=getItemViewType(position);
        // The layout is chosen only when a view is freshly inflated. A recycled view is reused as
        // given, and its tag supplies the holder.
        if(convertView==null){
        	if(ItemViewType==TYPE_ITEM_ADVERTISEMENT&&SHOW_NATIVE_ADD){
                vi = inflater.inflate(R.layout.list_row_advertisement, null);
                // The StartApp path sets up the ad and returns the row at once, skipping the
                // binding below.
                if(NATIVE_BANNER_AD_VENDOR.equals("STARTUP")){
                	setStartAppAd(vi);
                	return vi;
                }
                else{
	                // Only the first AdMob ad row gets a banner. Once adView exists, a newly
	                // inflated ad row is returned without a new banner.
	                if(adView==null){
	                	setAdmobAd(vi);
	                	return vi;
	                }
                }
                
	      }
	      else{
	        // Normal rows get a new ViewHolder whose view lookups are done once and kept in the
	        // tag for reuse.
	        vi = inflater.inflate(R.layout.list_row, null);
	        /****** View Holder Object to contain list_row.xml file elements ******/
	                holder = new ViewHolder();
	                holder.tvCarName = (TextView) vi.findViewById(R.id.tvCity);				// Car
	                holder.tvTime = (TextView) vi.findViewById(R.id.tvCondition);		// Time
	                holder.tvPrice = (TextView) vi.findViewById(R.id.tvPrice);
	                holder.tvPriceRight= (TextView) vi.findViewById(R.id.tvPriceRight);
	                holder.ivCar = (ImageView) vi.findViewById(R.id.list_image);	// Car Logo  
	                holder.tvNew = (TextView) vi.findViewById(R.id.tvNew);	                // New
	                holder.ivPurchased = (ImageView) vi.findViewById(R.id.ivPurchased);	// Purchased Icon
	                holder.tvDiscountPercent  = (TextView) vi.findViewById(R.id.tvDiscountPercent);
	                holder.tvDiscountLabel = (TextView) vi.findViewById(R.id.tvDiscountLabel);
	                holder.rlDiscount  = (RelativeLayout) vi.findViewById(R.id.rlDiscount);
	        /************  Store holder in the view tag ************/
	                vi.setTag( holder );
	      }
        }
        else 
            holder=(ViewHolder)vi.getTag();

        // Binding runs only for normal rows whose holder found the car name view. Ad rows skip it
        // and are returned as they are.
        if(holder!=null&& RecordData!=null&&holder.tvCarName!=null && (ItemViewType==TYPE_ITEM_NORMAL)){

           
           holder.tvCarName.setText(RecordData.get( position ).car_name);
           // The time is divided by 1000 and shown with three decimals, so 65432 becomes "65.432"
           // followed by the short seconds label. The decimal separator follows the default
           // locale.
           holder.tvTime.setText(String.format("%.3f",((double)RecordData.get( position ).record_time / 1000))+" "+app_context.getString(R.string.sec_label_short));
           
           //Show Price
           switch (RecordData.get(position).record_payment_type){
           		// Payment types 3, 4 and 5 map to tiers with discount badges of 30%, 50% and 80%.
           		// Any other value, such as 0, shows the free label and hides the badge.
           		case 3:
           		{
           			SetPriceIcon(R.string.pro_label,R.drawable.pay3,"#bfbfbf"); 
           			SetDiscount(holder.rlDiscount,R.drawable.discount_green,"30%");
           		}
           		break;
           		case 4:
           		{
           			SetPriceIcon(R.string.gold_label,R.drawable.pay4,"#df8d1d");
           			SetDiscount(holder.rlDiscount,R.drawable.discount_orange,"50%");
           		}
           		break;
           		case 5:
           		{
           			SetPriceIcon(R.string.champion_label,R.drawable.pay5,"#ffff74");
           			SetDiscount(holder.rlDiscount,R.drawable.discount_red,"80%");
           		}
           		break;
           		default:
        		{
        			SetPriceIcon(R.string.free_label,R.drawable.pay0,"#686868");
        			holder.rlDiscount.setVisibility(View.GONE);
     		
        		}
        		break;
        		
           		
           }
           
           // Only the upper price view is shown; the right-hand copy set by SetPriceIcon stays
           // hidden.
           holder.tvPrice.setVisibility(View.VISIBLE);
           holder.tvPriceRight.setVisibility(View.GONE);
           
          
           // Both branches set visibility, because a recycled view still carries the previous
           // row's state. The purchased icon below follows the same rule.
           if(RecordData.get( position ).record_new){
        	   holder.tvNew.setVisibility(View.VISIBLE);
           }
           else{
        	   holder.tvNew.setVisibility(View.GONE);
           }
           if(RecordData.get( position ).HasPurchased()){
        	   holder.ivPurchased.setVisibility(View.VISIBLE);
           }
           else{
        	   holder.ivPurchased.setVisibility(View.GONE);
           }
           // The image is found by name from car_id; for example, car_id 7 looks up the drawable
           // "car7". If no such drawable exists, getIdentifier returns 0, getDrawable throws, and
           // the catch loads car_default instead.
           String uri = "drawable/car"+RecordData.get(position).car_id;   
           try{
           int imageResource = vi.getContext().getApplicationContext().getResources().getIdentifier(uri, null, vi.getContext().getApplicationContext().getPackageName());
           Drawable image = vi.getContext().getResources().getDrawable(imageResource);
           holder.ivCar.setImageDrawable(image);
           }
           catch(Exception e){
        	   uri = "drawable/car_default";
               int imageResource = vi.getContext().getApplicationContext().getResources().getIdentifier(uri, null, vi.getContext().getApplicationContext().getPackageName());
               Drawable image = vi.getContext().getResources().getDrawable(imageResource);
               holder.ivCar.setImageDrawable(image);
           }
           //Change font
           Typeface tf = Typeface.createFromAsset(this.app_context.getAssets(),"fonts/race_font.ttf");
           // The font is created from assets on every normal-row bind and applied to both discount
           // texts.
           holder.tvDiscountLabel.setTypeface(tf);
           holder.tvDiscountPercent.setTypeface(tf);
           
          
        }
        return vi;
	}
	/**
	 * Sets the badge background on v, then writes the text and visibility through the shared
	 * holder, so v should be that holder's rlDiscount.
	 */
	public void SetDiscount(View v,int drawable,String discount_text){
		// setBackground exists only from API level 16 (JELLY_BEAN), so older devices use
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
        {
         v.setBackgroundDrawable(this.app_context.getResources().getDrawable(drawable));
        }
        else
        {
        	v.setBackground(this.app_context.getResources().getDrawable(drawable));
        }
		holder.tvDiscountPercent.setText(discount_text);
		if(SHOW_DISCOUNT){
			holder.rlDiscount.setVisibility(View.VISIBLE);
		}
		else{
			holder.rlDiscount.setVisibility(View.GONE);
		}
	}
	/**
	 * Writes the same label and color to both price views. The tier icon sits above the text in
	 * tvPrice and below it in tvPriceRight.
	 */
	public void SetPriceIcon(int label, int drawable, String color){
		SetPaymentTextViewStyle(holder.tvPrice, this.app_context.getString(label), color);
		holder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		SetPaymentTextViewStyle(holder.tvPriceRight, this.app_context.getString(label), color);
		holder.tvPriceRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,drawable);
	
	}
	/********* Create a holder Class to contain inflated xml file elements *********/
    static class ViewHolder{
        TextView tvCarName, tvTime, tvPrice,tvPriceRight,tvNew, tvDiscountPercent, tvDiscountLabel;
        ImageView ivType,ivCar,ivPurchased;
		RelativeLayout rlDiscount;
    }}
