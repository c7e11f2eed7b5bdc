/*
 * Wraps the KT Open API handler so each cloud operation is one blocking method. Each operation
 * fills a parameter map with KTCloud field names and sends it through call. It then checks the
 * numeric result code against the code that operation expects and parses the map as JSON into a
 * model object. Sign-in is detected in call: on the wait code it either throws
 * KTCloudAuthInteractionRequired or, if setOathCallbackListener supplied a listener, registers it
 * and returns null. Access tokens live inside the handler and move in and out through
 * setAccessToken and onGetUserInfoComplete.
 */
package com.belvirix.android.ktcloud;

import android.app.Activity;

import com.kt.openplatform.sdk.KTOpenApiHandler;
import com.kt.openplatform.sdk.OAuthCallbackListener;
import com.belvirix.android.ktcloud.model.Contents;
import com.belvirix.android.ktcloud.model.File;
import com.belvirix.android.ktcloud.model.FileToken;
import com.belvirix.android.ktcloud.model.Folder;
import com.belvirix.android.ktcloud.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class KTCloudClient
{
    private final static Logger logger = Logger.getLogger(KTCloudClient.class.getName());

    private final static boolean USE_SSL = true;
    private final static boolean DIAGNOSTICS = true;

    private KTOpenApiHandler apiHandler;
    private String apiKey;

    /**
     * Both fields are set together by setOathCallbackListener and are null until then. The
     * activity decides which handler call overload is used; the listener decides whether a sign-in
     * request throws or is handed off.
     */
    private Activity activity;
    private OAuthCallbackListener callbackListener;

    public KTCloudClient(String apiKey, String apiSecret)
    {
        this.apiKey = apiKey;
        // Async is switched off right after the handler is created, so call gets the response map
        // back directly.
        apiHandler = KTOpenApiHandler.createHandler(apiKey, apiSecret);
        apiHandler.setAsyncTask(false);
        apiHandler.setApiKey(apiKey, apiSecret);
    }

    public void setOathCallbackListener(Activity activity, OAuthCallbackListener callbackListener)
    {
        this.activity = activity;
        this.callbackListener = callbackListener;
    }

    public void setPerformOnAsyncTask(boolean performOnAsyncTask)
    {
        apiHandler.setAsyncTask(performOnAsyncTask);
    }

    public void revokeToken(Activity activity)
    {
        // Passes false as the second argument to the handler's permenantToken, using the activity
        // given here rather than the one stored for sign-in.
        apiHandler.permenantToken(activity, false);
    }

    public UserInfo getUserInfo()
            throws KTCloudException
    {
        UserInfo userInfo = null;

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        // This call only checks that the request succeeded; the user data itself is read from the
        // handler in onGetUserInfoComplete.
        HashMap<String, ?> resultMap = call(KTCloud.API_GET_USER, parameterMap, null);

        // A null map means the sign-in was handed to the listener; the method then returns null
        // without reading any user data.
        if (resultMap != null)
        {
            int resultCode = getResultCode(resultMap);
            if (resultCode != KTCloud.RESULT_CODE_OK)
            {
                throw buildException(resultCode, resultMap);
            }

            userInfo = onGetUserInfoComplete();
        }

        return userInfo;
    }

    public UserInfo onGetUserInfoComplete()
    {
        UserInfo userInfo = null;

        HashMap<String, ?> result = apiHandler.callAsOauth(true);

        logResult(result);

        JSONObject resultJsonObject = new JSONObject(result);

        userInfo = UserInfo.fromJson(resultJsonObject);

        // Folders from the same response are appended to whatever folder list UserInfo.fromJson
        // produced.
        List<Folder> folders = Folder.fromFoldersJson(resultJsonObject);

        userInfo.getFolders().addAll(folders);

        // The access token is read from the handler rather than from the returned map.
        boolean isTokenAvailable = apiHandler.checkToken();
        // Only when the handler reports a token are the token and secret copied onto the returned
        // UserInfo.
        if (isTokenAvailable)
        {
            HashMap<String, String> accessToken = apiHandler.getAccessToken();

            userInfo.setAccessToken(accessToken.get(KTCloud.FIELD_ACCESS_TOKEN));
            userInfo.setTokenSecret(accessToken.get(KTCloud.FIELD_TOKEN_SECRET));

            // Set the access token map back on the handler so later API calls use the same tokens
            apiHandler.setAccessToken(accessToken);
        }

        return userInfo;
    }

    public Contents getContents(String folderId)
            throws KTCloudException
    {
        Contents contents;

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put(KTCloud.FIELD_FOLDER_ID, folderId);

        Map<String, ?> resultMap = call(KTCloud.API_GET_CONTENTS, parameterMap, null);
        // Null only when call handed the sign-in to the listener; the caller gets null instead of
        // an exception.
        if (resultMap == null)
        {
            return null;
        }

        int resultCode = getResultCode(resultMap);
        if (resultCode != KTCloud.RESULT_CODE_OK)
        {
            throw buildException(resultCode, resultMap);
        }

        JSONObject resultJsonObject = new JSONObject(resultMap);

        contents = Contents.fromJson(resultJsonObject, folderId);

        return contents;
    }

    public File getFileInfo(String fileId)
            throws KTCloudException
    {
        File file;

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put(KTCloud.FIELD_FILE_ID, fileId);

        Map<String, ?> resultMap = call(KTCloud.API_GET_FILE_INFO, parameterMap, null);
        if (resultMap == null)
        {
            return null;
        }

        int resultCode = getResultCode(resultMap);
        if (resultCode != KTCloud.RESULT_CODE_OK)
        {
            throw buildException(resultCode, resultMap);
        }

        JSONObject resultJsonObject = new JSONObject(resultMap);

        file = File.fromJson(resultJsonObject);

        // The requested id is set on the parsed file, replacing any value fromJson set.
        file.setFileId(fileId);

        return file;
    }

    public void deleteFile(String fileId)
            throws KTCloudException
    {
        HashMap<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put(KTCloud.FIELD_FILE_ID, fileId);

        Map<String, ?> resultMap = call(KTCloud.API_DELETE_FILE, parameterMap, null);
        if (resultMap == null)
        {
            // Handed to the sign-in: nothing was deleted.
            throw new KTCloudAuthInteractionRequired();
        }

        int resultCode = getResultCode(resultMap);
        // Delete succeeds only on 204, so even a 200 is turned into an exception here.
        if (resultCode != KTCloud.RESULT_CODE_NO_CONTENT)
        {
            throw buildException(resultCode, resultMap);
        }
    }

    public File createFile(String fileName, String mediaType, String parentFolderId)
            throws KTCloudException
    {
        File file;

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put(KTCloud.FIELD_FILE_NAME, fileName);
        parameterMap.put(KTCloud.FIELD_MEDIA_TYPE, mediaType);
        parameterMap.put(KTCloud.FIELD_FOLDER_ID, parentFolderId);

        Map<String, ?> resultMap = call(KTCloud.API_CREATE_FILE, parameterMap, null);
        if (resultMap == null)
        {
            return null;
        }

        int resultCode = getResultCode(resultMap);
        if (resultCode != KTCloud.RESULT_CODE_CREATED)
        {
            throw buildException(resultCode, resultMap);
        }

        JSONObject resultJsonObject = new JSONObject(resultMap);
        file = File.fromJson(resultJsonObject);

        // Name, parent folder and media type are copied from the request onto the parsed file,
        // replacing any values fromJson set.
        file.setFileName(fileName);
        file.setParentFolderId(parentFolderId);
        file.setMediaType(mediaType);

        return file;
    }

    public FileToken createFileToken(String fileId, String transferMode)
            throws KTCloudException
    {
        FileToken fileToken;

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put(KTCloud.FIELD_FILE_ID, fileId);
        parameterMap.put(KTCloud.FIELD_TRANSFER_MODE, transferMode);
        
        Map<String, ?> resultMap = call(KTCloud.API_CREATE_FILE_TOKEN, parameterMap, null);
        if (resultMap == null)
        {
            return null;
        }

        int resultCode = getResultCode(resultMap);
        if (resultCode != KTCloud.RESULT_CODE_OK)
        {
            throw buildException(resultCode, resultMap);
        }

        JSONObject resultJsonObject = new JSONObject(resultMap);
        fileToken = FileToken.fromJson(resultJsonObject);

        // The requested file id is set on the token, replacing any value fromJson set.
        fileToken.setFileId(fileId);

        return fileToken;
    }

    public Folder createFolder(String folderId, String name)
            throws KTCloudException
    {
        Folder folder;

        HashMap<String, String> parameterMap = new HashMap<String, String>();

        parameterMap.put(KTCloud.FIELD_FOLDER_ID, folderId);
        parameterMap.put(KTCloud.FIELD_FOLDER_NAME, name);

        Map<String, ?> resultMap = call(KTCloud.API_CREATE_FOLDER, parameterMap, null);
        if (resultMap == null)
        {
            return null;
        }

        int resultCode = getResultCode(resultMap);
        if (resultCode != KTCloud.RESULT_CODE_CREATED)
        {
            throw buildException(resultCode, resultMap);
        }

        JSONObject resultJsonObject = new JSONObject(resultMap);
        folder = Folder.fromJson(resultJsonObject);

        // The requested name replaces whatever the response carried; the id is the new folder's own.
        folder.setFolderName(name);

        return folder;
    }

    private HashMap<String, ?> call(String apiId, Map<String, ?> parameters, Map<String, ?> provisioningParameters)
            throws KTCloudAuthInteractionRequired
    {
        HashMap<String, ?> result;

        logger.info("KTCloud: api=" + apiId);

        if (activity != null)
        {
            // With an activity set, the handler is also given that activity; both branches pass
            // true as the last argument.
            result = apiHandler.call(
                    apiId,
                    parameters,
                    provisioningParameters,
                    activity,
                    true);
        }
        else
        {
            result = apiHandler.call(
                    apiId,
                    parameters,
                    provisioningParameters,
                    true);
        }

        logResult(result);

        // String.valueOf turns a missing code into "null", so only a literal "CBWAIT" reaches the
        // sign-in branch.
        String resultCode = String.valueOf(result.get(KTCloud.FIELD_RESULT_CODE));
        if (resultCode != null && !resultCode.equals("null") && resultCode.equals(KTCloud.RESULT_CODE_WAIT))
        {
            if (callbackListener == null)
            {
                throw new KTCloudAuthInteractionRequired();
            }
            else
            {
                // The null result tells the calling operation that sign-in was handed off.
                // getUserInfo, getContents, getFileInfo, createFile, createFileToken and
                // createFolder then return null, while deleteFile throws instead.
                apiHandler.setOauthCallbackListener(new AuthListener(callbackListener));
                result = null;
            }
        }

        return result;
    }

    private int getResultCode(Map<String, ?> resultMap)
    {
        // This is the fallback when result_code is absent or not an integer; no caller expects
        // 901, so such a response ends in a KTCloudResponseException. For example, "201" parses to
        // 201, while a missing code becomes "null", fails to parse and keeps 901.
        int resultCode = 901;

        String resultCodeString = String.valueOf(resultMap.get(KTCloud.FIELD_RESULT_CODE));

        try
        {
            resultCode = Integer.parseInt(resultCodeString);
        }
        catch (NumberFormatException e)
        {
            // Missing or non-numeric result code, keep the default
        }

        return resultCode;
    }

    private KTCloudException buildException(int resultCode, Map<String, ?> resultMap)
    {
        KTCloudResponseException exception;

        if (resultMap == null)
        {
            new KTCloudException("Unknown error");
        }

        // A missing result_msg becomes "Unknown error", and the exception appends the code:
        // result_msg "Quota exceeded" with code 507 gives "Quota exceeded (507)".
        Object resultMessageObject = resultMap.get(KTCloud.FIELD_RESULT_MESSAGE);
        String resultMessage = resultMessageObject == null ? "Unknown error" : String.valueOf(resultMessageObject);

        exception = new KTCloudResponseException(resultCode, resultMessage);

        return exception;
    }

    private void logResult(HashMap<String, ?> result)
    {
        logger.info("KTCloud: result=");
        // Each entry is logged at info level on its own line; values under the two token keys are
        // replaced by asterisks.
        for (String key : result.keySet())
        {
            Object value = result.get(key);
            // Never write token values to the log
            if (KTCloud.FIELD_ACCESS_TOKEN.equals(key) || KTCloud.FIELD_TOKEN_SECRET.equals(key))
            {
                value = "****";
            }
            logger.info("   " + key + " = " + value);
        }
    }

    public void setAccessToken(String accessToken, String tokenSecret)
    {
        // The map uses the same two keys that onGetUserInfoComplete reads from the handler, so a
        // token and secret kept from a UserInfo can be put back here.
        HashMap<String, String> accessTokenMap = new HashMap<String, String>();
        accessTokenMap.put(KTCloud.FIELD_ACCESS_TOKEN, accessToken);
        accessTokenMap.put(KTCloud.FIELD_TOKEN_SECRET, tokenSecret);
        apiHandler.setAccessToken(accessTokenMap);
    }

    public String getApiToken()
    {
        // Returns the API key passed to the constructor, not an access token.
        return apiKey;
    }

    /**
     * Declared as an inner class so it can reach the enclosing client's apiHandler.
     */
    private class AuthListener implements OAuthCallbackListener
    {
        private OAuthCallbackListener callbackListener;

        public AuthListener(OAuthCallbackListener callbackListener)
        {
            this.callbackListener = callbackListener;
        }

        @Override
        public void oauthFinished()
        {
            // Async is turned off before forwarding, so any call made from the listener's callback
            // or after it blocks again.
            apiHandler.setAsyncTask(false);
            callbackListener.oauthFinished();
        }
    }
}
