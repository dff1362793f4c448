/*
 * Sets up the Realm database once, at construction: it initializes Realm, builds a configuration
 * with a name from resources and schema version 28, which deletes the file instead of migrating
 * when the schema changes, makes it the default, and opens one instance for getRealm. Other code
 * opens its own instance through getRealmInThread and passes it to closeRealmInThread, which
 * commits or cancels any open transaction and then closes it.
 */
package com.braritia.interfaces;

import android.content.Context;
import android.util.Log;

import com.braritia.R;
import com.braritia.models.RealmInfo;
import com.braritia.utilities.Constants;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;

public class RealmInterface {
    public RealmConfiguration config;
    private Context context;
    private Realm realm;
    public HashMap<Realm, RealmInfo> realmsInThread = new HashMap<>();

    public RealmInterface(Context ctx){
        Log.i("RealmInterface init", "RealmInterface init " + ctx + this);
        context = ctx;
        // Realm.init must run before any configuration is built or any instance is opened.
        Realm.init(context);
        Log.i("Realm.init", "Realm.init(");
        config = new RealmConfiguration.Builder()
                .name(context.getResources().getString(R.string.realm_database_name))
                .schemaVersion(28)
                .deleteRealmIfMigrationNeeded()
                .build();
        Log.i("RealmInterface config", "RealmInterface config");

        // Making this the default is what lets getRealmInThread call getDefaultInstance without
        // passing the configuration.
        Realm.setDefaultConfiguration(config);
        realm = Realm.getInstance(config);

    }

    public Realm getRealm(){
        return realm;
    }

    /**
     * Returns null if opening fails, so callers must check for it. Slow openings are logged in
     * whole seconds, so 2500 ms is logged as 2.
     */
    public Realm getRealmInThread(String functionName){
        Long start = System.currentTimeMillis();
        try{
            return Realm.getDefaultInstance();
        }catch(Exception ex){
            ex.printStackTrace();
            if(Constants.SHOW_LOGS){
                LogInterface.INSTANCE.writeLog("Api REALM", "ERROR");
            }
            return null;
        }finally {
            // Log slow openings (over one second)
            if((start + 1000) < System.currentTimeMillis()) {
                if (Constants.SHOW_LOGS) {
                    LogInterface.INSTANCE.writeLog("Api REALM", "------------------------------"
                            + "\n" + (System.currentTimeMillis() - start) / 1000 + "\n------------------------------");
                }
            }
        }
    }

    public void closeRealmInThread(Realm realm){
        closeRealmInThread(realm, true);
    }

    /**
     * With commit true a pending transaction is saved, with false it is rolled back. The close in
     * finally runs even when commit or cancel throws, and a failing close is only printed.
     */
    public void closeRealmInThread(Realm realm, Boolean commit){
        try {
            // The null check comes first so the transaction and closed checks are never called on
            // null; a closed or idle instance skips straight to close.
            if (realm != null && realm.isInTransaction() && !realm.isClosed()) {
                if (commit) {
                    realm.commitTransaction();
                } else {
                    realm.cancelTransaction();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                realm.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
