/*
 * Keeps an on-device cache for campaigns and global assets. Files live under a "BC" folder inside
 * the app's external cache directory, and the records about them are held in two SharedPreferences
 * files as JSON strings. Campaigns are folders under that root, while global assets are plain
 * files directly inside it. Each stored collection is read in full, changed, and written back in
 * full with a synchronous commit. The campaign status list is kept in order: getNextCampaignToPlay
 * walks it to pick the first cached campaign and saves that campaign's id and position.
 * deleteCampaignSync removes a campaign's folder, drops its timestamp entry and marks its status
 * as deleted.
 */
package com.lanrania.sdk.android.precache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanrania.sdk.android.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * One instance works on one Context; the constructor resolves the cache root, and the
 * path-building methods below rely on it.
 */
public class CacheManager {

    /**
     * Every campaign folder and global asset path is built under this folder name.
     */
    public static final String BC_DIRECTORY_NAME = "BC";
    public static final String IS_DIRECTORY_NAME = "IS";
    /**
     * Status values stored in the campaign status list; getNextCampaignToPlay matches CACHED
     * ignoring case, and deleteCampaignSync writes DELETED.
     */
    public static final String CAMPAING_STATUS_INIT = "CAMPAING_STATUS_INIT";
    public static final String CAMPAING_STATUS_IN_PROGRESS = "CAMPAING_STATUS_IN_PROGRESS";
    public static final String CAMPAING_STATUS_CACHED = "CAMPAING_STATUS_CACHED";
    public static final String CAMPAING_STATUS_DELETED = "CAMPAING_STATUS_DELETED";
    public static final String CAMPAING_STATUS_BROKEN = "CAMPAING_STATUS_BROKEN";

    /**
     * Matched ignoring case, and only against files directly inside a campaign's folder.
     */
    private static final String INDEX_HTML = "index.html";
    // Context

    private Context mContext;

    // Shared Preferences

    private final String SHARED_PREFERENCES_CAMPAIGNS = "shared_preferences_campaigns";
    /**
     * Global assets use their own preference file, so clearing it does not touch the campaign keys
     * below.
     */
    private final String SHARED_PREFERENCES_GLOBAL_ASSETS = "shared_preferences_global_assets";
    /**
     * Every key from here to BLOCKING_CAMPAIGNS is stored in the campaigns preference file, so
     * clearCachedCampaigns also erases the user id, application key, current played campaign and
     * blocking list.
     */
    private final String CAMPAIGNS_MAP = "campaigns_map";
    private final String GLOBAL_ASSETS_MAP = "global_assets_map";
    private final String CAMPAIGNS_ASSETS_MAP = "campaigns_assets_map";
    private final String CAMPAIGNS_STATUS_MAP = "campaigns_status_map";
    private final String CURRENT_PLAYED_CAMPAIGN_ID = "current_played_campaign_id";
    private final String CURRENT_PLAYED_CAMPAIGN_POSITION = "current_played_campaign_position";
    private final String USER_ID = "user_id";
    private final String APPLICATION_KEY = "application_key";
    private final String BLOCKING_CAMPAIGNS = "blocking_campaigns";

    /**
     * Reassigned by each preference method before use; it only holds whichever file was opened
     * last.
     */
    private SharedPreferences mSharedPreferences;

    // External Storage
    private String rootDirectoryPath;
    /**
     * Set as a side effect of the instance isExternalStorageAvailable, from the state captured
     * when the object was built.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    private static final String TAG = "CacheManager";
    /**
     * Read once when the object is created, so the instance availability check reports that moment
     * and not the current mount state.
     */
    private String state = Environment.getExternalStorageState();

    /**
     * The root path stays null when storage is not mounted, or the platform gives no external cache
     * directory, at construction time.
     */
    public CacheManager(Context ctx) {
        mContext = ctx;
        // Must run before createCampaignDirectory, which builds its path from the root path set
        // here.
        createRootDirectory();
    }

    /**
     * Creates only the last folder level with mkdir, because the external cache directory itself
     * comes from the platform. The mkdir result is not checked, so the path is recorded even when
     * the folder could not be made. If storage is unavailable, the path is left as it was.
     */
    public void createRootDirectory() {
        if (isExternalStorageAvailable()) {
            File rootDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
            if (rootDirectory == null) {
                return;
            }
            if (!rootDirectory.exists()) {
                rootDirectory.mkdir();
            }
            setRootDirectoryPath(rootDirectory.getPath());
        }
    }

    // Returns the subdirectory uniqueName of the external cache directory
    private File getDiskCacheDir(Context context, String uniqueName) {
        // Only available when external storage is mounted and the platform gives an external cache
        // directory, otherwise null
        File result = null;
        // Fetched before the availability check; a null cache directory makes this method return
        // null even when storage is mounted.
        final File externalCacheDir = getExternalCacheDir(context);
        if (isExternalStorageAvailable() && externalCacheDir != null) {
            final String cachePath = externalCacheDir.getPath();
            // uniqueName may contain separators, e.g. "BC" + separator + "12" gives
            // <externalCache>/BC/12, which is how the campaign methods reach a single campaign
            // folder.
            result = new File(cachePath + File.separator + uniqueName);
        }
        return result;
    }

    /**
     * Context.getExternalCacheDir can return null, for example when shared storage is unavailable.
     */
    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * With a null root path, File(String, String) behaves like File(child), giving a relative
     * path. mkdir creates one level only, so the root folder must already exist. The path is
     * returned whether or not mkdir succeeded.
     */
    public String createCampaignDirectory(String campaignIdentifier) {
        File campaignRootDirectory = new File(getRootDirectoryPath(), campaignIdentifier);
        if (!campaignRootDirectory.exists()) {
            campaignRootDirectory.mkdir();
        }
        return campaignRootDirectory.getPath();
    }

    public String getRootDirectoryPath() {
        return rootDirectoryPath;
    }

    public void setRootDirectoryPath(String rootDirectoryPath) {
        this.rootDirectoryPath = rootDirectoryPath;
    }

    /**
     * Returns true for both mounted and mounted read-only. For example, with
     * MEDIA_MOUNTED_READ_ONLY it sets available true and writeable false, and returns true.
     */
    public boolean isExternalStorageAvailable() {

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Reads the current storage state on every call and leaves the instance fields alone; the
     * image loader uses this form because it has no CacheManager instance.
     */
    public static boolean isExternalStorageAvailable(Context ctx) {

        boolean externalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
        }

        return externalStorageAvailable;
    }

    // GLOBAL ASSETS

    public void setCachedGlobalAsset(String key, String globalAssetURL) {
        // Reads the stored map, puts the entry, then writes the whole map back; an existing key
        // has its URL replaced.
        Map<String, String> mapGlobalAssets = getCachedGlobalAssets();
        mapGlobalAssets.put(key, globalAssetURL);
        setCachedGlobalAssets(mapGlobalAssets);
    }

    /**
     * json-simple turns the map into a JSON object string; mode 0 is a private preference file,
     * and commit writes synchronously.
     */
    @SuppressWarnings("unchecked")
    private void setCachedGlobalAssets(Map<String, String> mapGlobalAssets) {

        String globalAssets = JSONValue.toJSONString(mapGlobalAssets);
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(GLOBAL_ASSETS_MAP, globalAssets);
        editor.commit();

    }

    /**
     * Returns an empty map when nothing is stored yet or the stored text fails to parse; a parse
     * error is only printed. For example, stored {"a":"b"} yields a map with one entry a->b.
     */
    public Map<String, String> getCachedGlobalAssets() {

        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, 0);
        String cachedGlobalAssets = mSharedPreferences.getString(GLOBAL_ASSETS_MAP,
                null);
        Map<String, String> mapGlobalAssets = new HashMap<String, String>();
        JSONParser parser = new JSONParser();

        if (cachedGlobalAssets != null) {
            try {
                mapGlobalAssets = (Map<String, String>) parser.parse(cachedGlobalAssets);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mapGlobalAssets;
    }

    /**
     * Only deletes a single file under BC (File.delete fails on a non-empty folder) and leaves the
     * preference map alone; pair it with removeCachedGlobalAsset to drop the record too.
     */
    public void deleteGlobalAsset(String globalAssetName) {

        // delete files
        File globalAssetFile = getDiskCacheDir(mContext,
                BC_DIRECTORY_NAME + File.separator + globalAssetName);

        if (globalAssetFile != null && globalAssetFile.exists()) {
            globalAssetFile.delete();
        }
    }

    /**
     * The map is rewritten even when the key was absent, in which case nothing changes.
     */
    public void removeCachedGlobalAsset(String key) {
        Map<String, String> mapGlobalAssets = getCachedGlobalAssets();
        mapGlobalAssets.remove(key);
        setCachedGlobalAssets(mapGlobalAssets);
    }

    /**
     * Treats plain files directly under BC as global assets and skips folders, which are
     * campaigns. listFiles returns null for a missing folder, which gives an empty list here.
     */
    public List<String> getGlobalAssetsListFromCache() {
        List<String> globalAssetsList = new ArrayList<String>();
        File rootCampaignDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
        if (rootCampaignDirectory != null) {
            File[] globalAssets = rootCampaignDirectory.listFiles();

            if (globalAssets != null && globalAssets.length > 0) {

                for (File globalAsset : globalAssets) {
                    if (!globalAsset.isDirectory()) {
                        globalAssetsList.add(globalAsset.getName());
                    }
                }
            }
        }
        return globalAssetsList;
    }

    // CAMPAIGN

    public synchronized boolean deleteCampaign(String campaignId) {

        // delete files
        File campaignDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator
                + campaignId);
        boolean campaignDeleted = false;
        if (campaignDirectory != null && campaignDirectory.exists()) {
            campaignDeleted = deleteDirectory(campaignDirectory);
        }
        return campaignDeleted;
    }

    /**
     * Clears every key in the global assets preference file, not just the map.
     */
    private void clearCachedGlobalAssets() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Preferences are cleared only when the BC folder exists. The result of deleteDirectory is
     * ignored, so both preference files are wiped even if some files remain on disk.
     */
    public void deleteAllCachedData() {

        File rootCampaignDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
        if (rootCampaignDirectory != null && rootCampaignDirectory.exists()) {
            deleteDirectory(rootCampaignDirectory);
            clearCachedCampaigns();
            clearCachedGlobalAssets();
            Logger.i(TAG, "Delete all cache data");
        }
    }

    /**
     * Depth first: children are removed before their parent, so BC/7/index.html is deleted before
     * BC/7. It returns false at the first child that fails, leaving later siblings and all parents
     * in place.
     */
    private static boolean deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it

        Logger.i(TAG, "deleteDirectory(" + dir.getName() + ")");

        return dir.delete();
    }

    /**
     * Overwrites any existing file and writes with the platform default charset; the parent folder
     * must already exist. Any exception, including a missing folder, gives false, and
     * try-with-resources closes the stream in every case.
     */
    public boolean writeFileToSDCard(String data, String path) {
        boolean success = false;
        File file = new File(path);
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file))) {
            out.write(data);
            out.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Read-modify-write of the timestamp map; String.valueOf turns a null id into the key "null".
     */
    public void setCampaignsTimeStampMap(String campID, String campaignTimeStamp) {

        // Get Campaigns Map From DataBase
        Map<String, String> currentCampaignsMap = getCampaignsTimeStampMap();
        // Add the New Campaign to the Map
        currentCampaignsMap.put(String.valueOf(campID), campaignTimeStamp);
        // Save The New Campaigns Map to DataBase
        setCachedCampaigns(currentCampaignsMap);
    }

    /**
     * Goes through the application context, which opens the same named file as mContext. It
     * returns an empty map when the key is missing or its JSON does not parse.
     */
    public Map<String, String> getCampaignsTimeStampMap() {
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        String currentCampaignsMap = mSharedPreferences.getString(CAMPAIGNS_MAP, null);
        Map<String, String> mapReturn = new HashMap<String, String>();
        JSONParser parser = new JSONParser();

        if (currentCampaignsMap != null) {
            try {
                mapReturn = (Map<String, String>) parser.parse(currentCampaignsMap);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mapReturn;
    }

    /**
     * Replaces only the CAMPAIGNS_MAP key, so the other keys in the campaigns file are kept.
     */
    @SuppressWarnings("unchecked")
    private void setCachedCampaigns(Map<String, String> campaignsMap) {

        String toJsonString = JSONValue.toJSONString(campaignsMap);
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CAMPAIGNS_MAP, toJsonString);
        editor.commit();
    }

    /**
     * Replaces the whole assets map; each list is stored as a JSON array.
     */
    public void setCampaignsAssetsMap(Map<String, List<String>> mapAssets) {

        // Set Campaigns Assets Map To DataBase
        String toJsonString = JSONValue.toJSONString(mapAssets);
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CAMPAIGNS_ASSETS_MAP, toJsonString);
        editor.commit();
    }

    /**
     * The lists come back as json-simple JSONArray values, which extend ArrayList. An empty map is
     * returned on a missing key or a parse error.
     */
    public Map<String, List<String>> getCampaignsAssetsMap() {
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        String currentAssetsMap = mSharedPreferences.getString(CAMPAIGNS_ASSETS_MAP, null);
        Map<String, List<String>> mapReturn = new HashMap<String, List<String>>();
        JSONParser parser = new JSONParser();

        if (currentAssetsMap != null) {
            try {
                mapReturn = (Map<String, List<String>>) parser.parse(currentAssetsMap);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mapReturn;
    }

    // CAMPAIGN STATUS ARRAY

    public void setCampaignsStatusList(List<Map<String, String>> campaignsStatusList) {
        String toJsonString = JSONValue.toJSONString(campaignsStatusList);
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CAMPAIGNS_STATUS_MAP, toJsonString);
        editor.commit();
    }

    /**
     * Returns an empty list when nothing is stored or the JSON does not parse.
     */
    public List<Map<String, String>> getCampaignsStatusList() {
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        String currentStatusList = mSharedPreferences.getString(CAMPAIGNS_STATUS_MAP, null);
        List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
        JSONParser parser = new JSONParser();

        if (currentStatusList != null) {
            try {
                returnList = (List<Map<String, String>>) parser.parse(currentStatusList);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    /**
     * Changes only the first map that holds the id. An id that is not listed adds no new entry,
     * though the list is still rewritten. For example, [{"a":"INIT"},{"b":"CACHED"}] with b set to
     * DELETED changes only the second map.
     */
    public void updateCampaignStatus(String campaignId,
                                     String campaignStatus) {

        List<Map<String, String>> campaignStatusList = getCampaignsStatusList();
        Iterator<Map<String, String>> itr = campaignStatusList.iterator();
        while (itr.hasNext()) {
            Map<String, String> map = itr.next();

            if (map.containsKey(campaignId)) {
                map.put(campaignId, campaignStatus);
                break;
            }
        }
        setCampaignsStatusList(campaignStatusList);
    }

    /**
     * Returns null when the id appears in no map of the list.
     */
    public String getCampaignStatus(String campaignId) {

        String status = null;
        List<Map<String, String>> campaignStatusList = getCampaignsStatusList();
        Iterator<Map<String, String>> itr = campaignStatusList.iterator();
        while (itr.hasNext()) {
            Map<String, String> map = itr.next();

            if (map.containsKey(campaignId)) {
                status = map.get(campaignId);
                break;
            }
        }
        return status;
    }

    /**
     * Clears the whole campaigns file: timestamps, assets map, status list, current campaign, user
     * id, application key and blocking list.
     */
    private void clearCachedCampaigns() {

        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Only the timestamp map loses the entry; the assets map and the status list are left
     * unchanged.
     */
    public void removeCachedCampaign(String key) {
        Map<String, String> mapGlobalAssets = getCampaignsTimeStampMap();
        mapGlobalAssets.remove(key);
        setCachedCampaigns(mapGlobalAssets);
    }

    /**
     * Reports 1 or 0 rather than a boolean, and checks only that the folder exists, not what it
     * contains.
     */
    public int isCampaignCached(String campaignIdentifier) {

        int campaignExist = 0;
        File rootCampaignDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator
                + campaignIdentifier);
        if (rootCampaignDirectory != null
                && rootCampaignDirectory.exists()
                && rootCampaignDirectory.isDirectory()) {
            campaignExist = 1;
        }
        return campaignExist;
    }

    /**
     * Maps each campaign folder name to the number of entries directly inside it. For example,
     * BC/12 holding index.html and two images gives "12" -> 3; plain files under BC are skipped.
     */
    public Map<String, Integer> getCampaignsMapFromCache() {

        Map<String, Integer> returnMap = new HashMap<String, Integer>();
        File rootCampaignDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
        if (rootCampaignDirectory != null) {
            File[] campaigns = rootCampaignDirectory.listFiles();

            if (campaigns != null && campaigns.length > 0) {
                for (File campaign : campaigns) {

                    if (campaign.isDirectory()) {

                        int campaignFiles = campaign.listFiles().length;
                        returnMap.put(campaign.getName(), campaignFiles);
                    }
                }
            }
        }
        return returnMap;
    }

    /**
     * Returns the first direct child whose name matches index.html ignoring case, or null when the
     * folder or the file is absent.
     */
    public File getCampaignIndexHtmlFileFromCache(String campaignIdentifier) {
        File indexHtml = null;
        File rootCampaignDirectory = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator
                + campaignIdentifier);
        if (rootCampaignDirectory != null
                && rootCampaignDirectory.exists()
                && rootCampaignDirectory.isDirectory()) {
            File[] assets = rootCampaignDirectory.listFiles();
            if (assets != null && assets.length > 0) {
                for (File asset : assets) {
                    if (INDEX_HTML.equalsIgnoreCase(asset.getName())) {
                        indexHtml = asset;
                        break;
                    }
                }
            }
        }
        return indexHtml;
    }


    // CURRENT PLAYED CAMPAIGN

    public void setCurrentPlayedCampaignID(String currentPlayedCampaignID) {
        // Stored in the campaigns file alongside the position, and written together with it by
        // getNextCampaignToPlay.
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CURRENT_PLAYED_CAMPAIGN_ID, currentPlayedCampaignID);
        editor.commit();
    }

    public String getCurrentPlayedCampaignID() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        String currentPlayedCampaignID = mSharedPreferences.getString(CURRENT_PLAYED_CAMPAIGN_ID, null);
        return currentPlayedCampaignID;
    }

    public void setCurrentPlayedCampaignPosition(int position) {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(CURRENT_PLAYED_CAMPAIGN_POSITION, position);
        editor.commit();
    }

    /**
     * Defaults to 0 when never set, which is the same value saved for the first entry in the list.
     */
    public int getCurrentPlayedCampaignPosition() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        int currentCampaignPosition = mSharedPreferences.getInt(CURRENT_PLAYED_CAMPAIGN_POSITION, 0);
        return currentCampaignPosition;
    }

    /**
     * Always scans from the start of the status list, not from the saved position, reading the
     * first key of each map as the campaign id. For example, with [{"a":"INIT"},{"b":"CACHED"}] it
     * saves position 1 and id "b" and returns "b". When nothing is cached it returns null and
     * leaves the saved values unchanged.
     */
    public String getNextCampaignToPlay() {

        String campaignID = null;
        List<Map<String, String>> campaignStatusList = getCampaignsStatusList();

        if (campaignStatusList != null && !campaignStatusList.isEmpty()) {
            int position = 0;
            Iterator<Map<String, String>> itr = campaignStatusList.iterator();
            while (itr.hasNext()) {
                Map<String, String> map = itr.next();
                campaignID = map.keySet().iterator().next();

                if (CAMPAING_STATUS_CACHED.equalsIgnoreCase(map.get(campaignID))) {
                    setCurrentPlayedCampaignPosition(position);
                    setCurrentPlayedCampaignID(campaignID);
                    return campaignID;
                }
                position++;
            }
        }
        return null;
    }

    // User ID
    public void setUserID(String userId) {
        // Kept in the campaigns file, so deleteAllCachedData and clearCachedCampaigns erase it.
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    // User ID
    public String getUserID() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        String userId = mSharedPreferences.getString(USER_ID, null);
        return userId;
    }

    // AppKey
    public void setApplicationKey(String applicationKey) {
        // Shares the campaigns file too, with the same clearing behaviour as the user id.
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(APPLICATION_KEY, applicationKey);
        editor.commit();
    }

    // AppKey
    public String getApplicationKey() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, 0);
        String applicationKey = mSharedPreferences.getString(APPLICATION_KEY, null);
        return applicationKey;
    }

    // Blocking Campaign

    public void setBlockingCampaignsArray(BlockingQueue<Campaign> blockingCampaignsArray) {
        // json-simple writes the queue as a JSON array in the queue's iteration order.
        String toJsonString = JSONValue.toJSONString(blockingCampaignsArray);
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(BLOCKING_CAMPAIGNS, toJsonString);
        editor.commit();
    }

    /**
     * Returns an empty list when nothing is stored or the JSON does not parse.
     */
    public List<Campaign> getBlockingCampaignsArray() {
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                SHARED_PREFERENCES_CAMPAIGNS, 0);
        String blockingCampaignsArray = mSharedPreferences.getString(BLOCKING_CAMPAIGNS, null);
        List<Campaign> returnList = new ArrayList<Campaign>();
        JSONParser parser = new JSONParser();

        if (blockingCampaignsArray != null) {
            try {
                returnList = (List<Campaign>) parser.parse(blockingCampaignsArray);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    // delete campaign sync
    public void deleteCampaignSync(String campaignId) {
        // The delete result is ignored, so the status still becomes DELETED if folder removal
        // failed. That status is set only when the id is already in the status list, and the
        // assets map is not touched.
        deleteCampaign(campaignId);
        removeCachedCampaign(campaignId);
        updateCampaignStatus(campaignId, CAMPAING_STATUS_DELETED);
    }
}
