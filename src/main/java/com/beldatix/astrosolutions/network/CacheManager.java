/*
 * Caches response bodies on disk as one JSON file per request URL, in an app-private directory
 * from Context.getDir. Each file is named by the MD5 hex of the URL-encoded URL. cacheJSONToDisk
 * writes a file, and getCachedDataForRequest reads it back depending on the file's age and
 * connectivity. clearJSONCache and clearJSONCacheForURL delete files on a background AsyncTask.
 * Each method builds the path with the same directory and naming rule, so they must stay in step
 * for reads and deletes to find the files that writes created.
 */
package com.beldatix.astrosolutions.network;

import android.content.Context;
import android.os.AsyncTask;

import com.beldatix.astrosolutions.utility.AstroUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {
    private static final String TAG = "CacheManager";
    static CacheManager cacheManagerObj;

    public static CacheManager getSharedInstance() {
        if (cacheManagerObj == null) {
            cacheManagerObj = new CacheManager();
        }
        return cacheManagerObj;
    }

    /**
     * URL-encodes the string first and then hashes the encoded form, so every caller must pass the
     * raw URL to reach the same file name.
     */
    public String getMD5(String urlString) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {

        urlString = URLEncoder.encode(urlString, "utf-8");
        // Create MD5 Hash
        MessageDigest digest = java.security.MessageDigest
                .getInstance("MD5");
        digest.reset();
        // After URL encoding the string is plain ASCII, so the platform default charset used by
        // getBytes gives the same bytes everywhere.
        digest.update(urlString.getBytes());
        byte[] messageDigest = digest.digest();

// Create Hex String
        BigInteger number = new BigInteger(1, messageDigest);
        // BigInteger drops leading zero nibbles; for example, a digest whose first byte is 0x0a
        // gives 31 hex digits, and the loop below prepends one 0 to reach 32.
        String md5 = number.toString(16);

        while (md5.length() < 32)
            md5 = "0" + md5;
        return md5;
    }

    /**
     * Deletes only the plain files in the cache directory, leaving subdirectories; with a null
     * context it does nothing.
     */
    public void clearJSONCache(Context context) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (context != null) {
                    File cacheDir = context.getDir("SatoriologyCache", Context.MODE_PRIVATE);
                    if (cacheDir != null) {
                        File[] cacheFiles = cacheDir.listFiles();
                        for (int i = 0; i < cacheFiles.length; i++) {
                            if (cacheFiles[i].isFile())
                                cacheFiles[i].delete();
                        }
                    }
                }
                return null;
            }
        };

        AstroUtility.executeAsyncTask(asyncTask, new Void[]{null});

    }

    /**
     * Deletes the one cache file for url, off the calling thread, using the same name rule as
     * cacheJSONToDisk.
     */
    public void clearJSONCacheForURL(Context context, final String url) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                File filesDir = context.getDir("SatoriologyCache", Context.MODE_PRIVATE);
                String md5String = "";
                try {
                    md5String = getMD5(url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String fileName = md5String + ".json";
                String filePath = filesDir.getAbsolutePath() + File.separator + fileName;
                File jsonFile = new File(filePath);
                if (jsonFile.exists())
                    jsonFile.delete();

                return null;
            }
        };

        AstroUtility.executeAsyncTask(asyncTask, new Void[]{null});
    }

    private boolean checkIfCachedDataExistsForURL(String url, Context context) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        File filesDir = context.getDir("SatoriologyCache", Context.MODE_PRIVATE);
        String fileNamePrefix = getMD5(url);
        String fileName = fileNamePrefix + ".json";
        String filePath = filesDir.getAbsolutePath() + File.separator + fileName;
        File jsonFile = new File(filePath);
        return jsonFile.exists();
    }

    public void cacheJSONToDisk(String jsonString, String jsonReqUrl, Context context) throws NoSuchAlgorithmException, IOException {

        // Bodies that are null or shorter than 10 characters are skipped before any file is
        // touched, so an empty object {} is never cached and an older file for that URL stays in
        // place.
        if (jsonString == null || jsonString.length() < 10)
            return;

        File filesDir = context.getDir("SatoriologyCache", Context.MODE_PRIVATE);
        String fileNamePrefix = getMD5(jsonReqUrl);
        String fileName = fileNamePrefix + ".json";
        String filePath = filesDir.getAbsolutePath() + File.separator + fileName;
        File jsonFile = new File(filePath);
        // Any older cached body for this URL is replaced.
        if (jsonFile.exists())
            jsonFile.delete();
        jsonFile.createNewFile();

        BufferedWriter writer = new BufferedWriter(new FileWriter(jsonFile));
        try {
            writer.write(jsonString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so that the file handle is released even when write fails.
            writer.close();
        }
    }


    /**
     * Returns null when no file exists, or when the device is online and the file is at least
     * maxCacheAgeInMilliseconds old; offline, a file of any age is returned. For example, with a
     * maximum age of 60000 and a file written 90000 ms ago, it returns null online and the cached
     * text offline. A null maximum age throws when unboxed.
     */
    public String getCachedDataForRequest(String jsonReqUrl, Long maxCacheAgeInMilliseconds, Context context) throws IOException, NoSuchAlgorithmException {

        Long modifiedTime;
        String jsonString = null;
        boolean isCacheExists = checkIfCachedDataExistsForURL(jsonReqUrl, context);
        if (isCacheExists) {
            File filesDir = context.getDir("SatoriologyCache", Context.MODE_PRIVATE);
            String fileNamePrefix = getMD5(jsonReqUrl);
            String fileName = fileNamePrefix + ".json";
            File jsonFile = new File(filesDir.getAbsolutePath() + File.separator + fileName);

            modifiedTime = jsonFile.lastModified();
            Long mCurrDateTime = System.currentTimeMillis();
            Long ageInCache = mCurrDateTime - modifiedTime;
            String filePath = filesDir.getAbsolutePath() + File.separator + fileName;

            if (ageInCache < maxCacheAgeInMilliseconds && AstroUtility.isOnline(context)) {
                jsonString = readContentOfFile(context, filePath);
            } else if (!AstroUtility.isOnline(context)) {
                jsonString = readContentOfFile(context, filePath);
            }
        }
        return jsonString;
    }

    /**
     * Reads the whole file into memory in 1024-character chunks, decoded as the writer encoded it.
     */
    private String readContentOfFile(Context context, String filePath) throws IOException {
        InputStreamReader fin = new InputStreamReader(new FileInputStream(filePath));
        StringBuffer strBuf = new StringBuffer("");
        char[] tmpBuffer = new char[1024];
        int charsRead;
        // read returns -1 only at end of stream, and each pass appends just the charsRead
        // characters actually filled.
        while ((charsRead = fin.read(tmpBuffer)) != -1) {
            strBuf.append(tmpBuffer, 0, charsRead);
        }
        fin.close();
        return strBuf.toString();
    }
}
