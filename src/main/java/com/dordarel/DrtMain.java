/*
 * Keeps the local database in step with a remote service for race records, their detail data,
 * purchases and ad units. The constructor seeds the installation id and data version, then pulls
 * records when the service reports a newer version or the local table is empty. It then loads ad
 * units from the database. Operations that touch the database open their own data source and close
 * it before returning, and most report their outcome in a DrtMainResult.
 */
package com.dordarel;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class DrtMain {

    public DrtServiceProxy drtProxy;
    public boolean hasError = false;
    public String serviceUrl = "https://api.drt-service.example/";
    public int appId = 3;
    public  int appDataVersion = 0 ;
    public String installationId="";
    public Context context;
    /**
     * Stays null after construction when the local table is empty or the sync throws first.
     */
    public AdUnits adUnits;
    public String app_version;

    public DrtMain(Context inContext){
        context = inContext;
        DrtDataSource dataSource = new DrtDataSource(context);
        // Read before the proxy is built because the proxy receives the id. On a fresh database
        // this call also creates the info row, so getDataVersion then returns 0.
        installationId = dataSource.getAppInstallationId();
        appDataVersion = dataSource.getDataVersion();

        try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_version = pInfo.versionName;
        }catch (Exception e){
            app_version = "0.0";
        }

        // create service proxy object.
        drtProxy = new DrtServiceProxy(serviceUrl, appId,installationId, app_version) ;

        try {
            // validate local data and sync with remote data.
            // get data version
            int appDataRemoteVersion = drtProxy.VersionDataGet();
            int recordsCount = dataSource.getRecordsCount();
            //see if need an update
            //if local data version is lower then update data.
            if(appDataRemoteVersion>appDataVersion
                    || recordsCount==0){
                // do pull data
                List<DrtRecord> recordList = drtProxy.RecordListGet();
                // An empty remote list leaves the local records and version untouched, so the next
                // construction tries again.
                if (recordList.size()>0){
                    dataSource.flushRecords();
                    dataSource.addRecords(recordList);
                    dataSource.setDataVersion(appDataRemoteVersion);
                    appDataVersion = appDataRemoteVersion;
                }
            }
            List<AdUnit> adunits = dataSource.getAdUnits();
            if(adunits!=null){
                adUnits =  new AdUnits(adunits);
            }
        }catch (Exception ex){
            hasError = true;
        }finally {
            dataSource.close();
        }
    }

    /**
     * Checks the cache first and asks the service by purchase key only when the cache is empty,
     * caching a non-empty reply. Parse failures show only in the returned object's hasErrors flag.
     */
    public DrtMainResult GetRecordData(String purchase_key, String record_key){

        DrtDataSource dataSource = new DrtDataSource(context);
        DrtMainResult result = new DrtMainResult();

        String data;
        //get local data

        data = dataSource.getRecordData(record_key);

        if( data ==null || data.isEmpty() ){
            try{
                data = drtProxy.PurchaseDataGet(purchase_key);
                if( data != null && !data.isEmpty()){
                    dataSource.addRecordData(record_key, data);
                }
            }catch (Exception ex){
                result.hasError = true;
                result.errorMessage = ex.getMessage();
                result.result = null;
                dataSource.close();
                return result;
            }
        }
        // An empty string from the service reaches this branch and yields a DrtRecordData with
        // default fields.
        if(data!=null){
            DrtRecordData drtRecordData = new DrtRecordData(data);
            result.result = drtRecordData;
        }else{
            result.hasError = true;
            result.errorMessage = "data found";
            result.result = null;
        }

        dataSource.close();
        return result;
    }

    /**
     * Fetches by record key and parses the reply before caching it, so a reply that fails to parse
     * is returned as an error and not stored. A null or empty reply falls through to the checks
     * below.
     */
    public DrtMainResult GetRecordData( String record_key){

        DrtDataSource dataSource = new DrtDataSource(context);
        DrtMainResult result = new DrtMainResult();

        String data;
        //get local data

        data = dataSource.getRecordData(record_key);

        if( data ==null || data.isEmpty() ){
            try{
                data = drtProxy.RecordDataGet(record_key);
                if( data != null && !data.isEmpty()){

                    DrtRecordData drtTestRecordData = new DrtRecordData(data);
                    if(!drtTestRecordData.hasErrors){
                        dataSource.addRecordData(record_key, data);
                        result.result = drtTestRecordData;
                        dataSource.close();
                        return result;
                    }else{
                        result.hasError = true;
                        result.errorMessage = "JSON parse Error";
                        result.result = null;
                        dataSource.close();
                        return result;
                    }
                }
            }catch (Exception ex){
                result.hasError = true;
                result.errorMessage = ex.getMessage();
                result.result = null;
                dataSource.close();
                return result;
            }
        }

        if(data!=null){
            DrtRecordData drtRecordData = new DrtRecordData(data);
            result.result = drtRecordData;
        }else{
            result.hasError = true;
            result.errorMessage = "data found";
            result.result = null;
        }

        dataSource.close();
        return result;
    }

    /**
     * A null list, meaning no match, is not flagged as an error.
     */
    public DrtMainResult GetRecords( int result_level, String race_type){

        DrtDataSource dataSource = new DrtDataSource(context);
        DrtMainResult result = new DrtMainResult();

        List<DrtRecord> data;

        try{
            data = dataSource.getRecords(result_level, race_type);
            result.result = data;
        }catch (Exception ex){
            result.hasError = true;
            return result;
        }finally {
            dataSource.close();
        }

        return result;
    }

    public DrtMainResult PurchaseAdd(String record_key, String sku_name, String purchase_data){

        DrtMainResult result = new DrtMainResult();

        try{
            // The proxy's boolean is inverted, so false from the service becomes hasError true.
            result.hasError = !drtProxy.PurchaseAdd(record_key, sku_name, purchase_data);
        }catch (Exception ex){
            result.hasError = true;
            return result;
        }

        return result;
    }

    public DrtMainResult GetAdUnits(){
        // Set first so that adUnits is non-null even when the fetch fails.
        if (adUnits == null) adUnits = new AdUnits();

        DrtDataSource dataSource = new DrtDataSource(context);
        DrtMainResult result = new DrtMainResult();

        AdUnitProxy adUnitsProxy = new AdUnitProxy(appId);

        try{
            // fetch ad units from the service and replace the local copy.
            List<AdUnit> unitList = adUnitsProxy.GetAdUnits();
            // An empty list keeps the table and the in-memory units unchanged but still reports
            // result true.
            if (unitList.size()>0){
                dataSource.flushUnits();
                dataSource.addUnits(unitList);
                adUnits = new AdUnits(unitList);
            }
            result.result = true;
        }catch (Exception ex){
            result.hasError = true;
            return result;
        }finally {
            dataSource.close();
        }

        return result;
    }


    /**
     * If loading fails, adUnits stays empty and this object's hasError is set.
     */
    public void AdUnitGetFromLocalResources(){
        DrtDataSource dataSource = new DrtDataSource(context);
        adUnits = new AdUnits();
        try {
            List<AdUnit> adunits = dataSource.getAdUnits();
            if(adunits!=null){
                adUnits =  new AdUnits(adunits);
            }
        }catch (Exception ex){
            hasError = true;
        }finally {
            dataSource.close();
        }
    }
}
