/*
 * Client for a file-storage web API. login posts the credentials and a device id built from the
 * Android id and username, and keeps the token that comes back. It then registers the device and
 * creates the app base folder. The other calls build their requests with that token, so login
 * comes first. Caller paths are rooted under APP_BASEPATH, hashed and put into URL templates for
 * the single repository. XML replies are parsed into FSObject values with that base stripped from
 * their paths. putFile creates a file record first, then uploads the content and polls until the
 * server reports it ready.
 */
package com.beltetec.sdk.android;

import android.os.Build;

import com.beltetec.sdk.android.exceptions.TCFDeviceAlreadyExistsException;
import com.beltetec.sdk.android.exceptions.TCFFolderAlreadyExistsException;
import com.beltetec.sdk.android.exceptions.TitansCloudFilesException;
import com.beltetec.sdk.android.http.utils.HttpRequestUtil;
import com.beltetec.sdk.android.http.utils.HttpResponseUtil;
import com.beltetec.sdk.android.http.utils.ProgressCommand;
import com.beltetec.sdk.android.util.HashUtil;
import com.beltetec.sdk.android.util.Util;
import com.beltetec.sdk.android.vo.FSObject;
import com.beltetec.sdk.android.vo.Repository;
import com.beltetec.sdk.android.xml.XMLParserUtil;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @description TitansCloudFiles SDK for Android
 */
 public class TitansCloudFilesAPI
 {
    private static final String API_HOST = "api.filestore.example";
    private static final String API_URL = "https://" + API_HOST;
    /**
     * The setting (a system property) that points the client at another server, given as scheme, host and port,
     * e.g. "http://127.0.0.1:8080"; without it the client calls API_URL. Read at each call.
     */
    public static final String API_URL_PROPERTY = "beltetec.api.url";
    private static final String LOGIN_URL = "/login";
    /**
     * These templates are filled with String.format. The first %s is REPOSITORY, and the path slot
     * always gets HashUtil.getStringHash of an app-rooted path, never the raw path.
     */
    private static final String FILE_DOWNLOAD_URL = "/fs/%s/file/%s/download";
    private static final String CREATE_DEVICE_URL = "/device";
    private static final String FOLDER_URL = "/fs/%s/folder/%s";
    private static final String FILE_URL = "/fs/%s/file/%s";
    private static final String UPLOAD_FILE_URL = "/fs/%s/file/upload/%s/%s";
    /**
     * The version goes in through %d as an int, unlike UPLOAD_FILE_URL, whose version slot gets a
     * string built with Integer.toString.
     */
    private static final String FILE_VERSION_URL = "/fs/%s/file/%s/%d";
    private static final String REPOSITORY_INFO_URL = "/repository/%s";

    /**
     * This is the only repository the client addresses; it fills the first slot of every template
     * that takes one.
     */
    private static final String REPOSITORY = "default";

    private static final String CARRIER = "carrier-mx";
    /**
     * Caller paths are rooted here by fixPathForApp before hashing, and it is removed again from
     * server paths in parseXMLCommonFields, so callers see paths relative to it.
     */
    protected static final String APP_BASEPATH = "/Apps/Example App";

    /**
     * This stays null until login stores the value read from api/login/token; every request after
     * that is built with it.
     */
    private String token;
    private String androidId;

    /**
     * Initialize the TCFAPI instance
     * @param androidId the android device id used to generate the device id
     */
    public TitansCloudFilesAPI(String androidId)
    {
        this.androidId = androidId;
    }

    /**
     * Login with username and password
     * @param username the username
     * @param password the password
     * @return true if the login is successful
     * @throws TitansCloudFilesException 
     */
    public boolean login(String username, String password) throws TitansCloudFilesException
    {
        String deviceId;
        HashMap<String, String> data = new HashMap();
        HttpResponseUtil response = null;
        HttpRequestUtil request;

        // The device id is the hash of androidId and username joined with no separator; it is sent
        // with the login and then registered by createDevice.
        deviceId = getDeviceId(username);
        data.put("username", username);
        data.put("password", password);
        data.put("carrier", CARRIER);
        data.put("device_id", deviceId);

        request = new HttpRequestUtil();
        // This post is built without a token, because none exists yet at this point.
        response = request.post(apiUrl() + LOGIN_URL, data);

        try
        {
            XMLParserUtil parser = response.getXMLParserUtil();
            
            setToken(parser.getValue("api/login/token", null));
        }
        catch (Exception ex)
        {
           System.out.println("Exception: " + ex.getMessage());
           throw new TitansCloudFilesException(ex.getMessage());
        }

        // This has to run after setToken, because createDevice builds its requests with
        // getToken(). An already-registered device is only printed, so logging in again still
        // succeeds, but any other exception from createDevice escapes login.
        try
        {
            createDevice(deviceId);
        }
        catch (TCFDeviceAlreadyExistsException e)
        {
            e.printStackTrace();
        }
        
        // Failure is reported by exception, so reaching this line always gives true.
        return true;
    }

    /**
     * Retrieve a file from the default version
     * @param path
     * @return the file or a folder
     * @throws TitansCloudFilesException 
     */
    public FSObject getFile(String path) throws TitansCloudFilesException
    {
        // Version 0 selects the unversioned file URL (see getFileURL(path, version)).
        return getFile(path, 0);
    }

    /**
     * Retrieve a file or folder
     * @param path
     * @return the file or a folder
     * @throws TitansCloudFilesException 
     */
    public FSObject getFile(String path, int version) throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.get(getFileURL(path, version));

        try
        {
            // A non-OK response gives null rather than an exception; only parse errors are thrown.
            return (response.isOk()) ? parseResponse(response, "file") : null;
        }
        catch (Exception ex)
        {
            throw new TitansCloudFilesException(ex.getMessage());
        }
    }

    /**
     * Works like getFile but reads the api/folder node. Because that element is named "folder",
     * the result is typed as a folder and also gets its child list.
     */
    public FSObject getFolder(String path) throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.get(getFolderURL(path));

        try
        {
            return (response.isOk()) ? parseResponse(response, "folder") : null;
        }
        catch (Exception ex)
        {
            throw new TitansCloudFilesException(ex.getMessage());
        }
    }

    /**
     * Download a file
     * @param path the file path
     * @return the file stream
     * @throws TitansCloudFilesException
     */
    public InputStream downloadFile(String path) throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.get(getFileDownloadURL(path));

        // The body is returned as a stream without being read here, so the caller consumes it.
        if (!response.isOk())
            throw new TitansCloudFilesException(Util.getResourceString("download_file_error"));

        return response.getStream();
    }

    private String getFileDownloadURL(String path)
    {
        // Example: "docs/a.txt" becomes "/Apps/Example App/docs/a.txt", which is hashed, giving
        // "/fs/default/file/<hash>/download".
        path = HashUtil.getStringHash(fixPathForApp(path));
        return apiUrl() + String.format(FILE_DOWNLOAD_URL, REPOSITORY, path);
    }

    /**
     * Registers the file's metadata with a PUT to its file URL; no content is sent here. Both
     * dates take the local file's last-modified time, and the name is the last part of the given
     * path.
     */
    private FSObject createFile(String path, File file) throws TitansCloudFilesException
    {
        HashMap<String, String> data = new HashMap();
        File filePath = new File(path);
        String dateUpdated = Util.formatDate(file.lastModified());
        
        data.put("name", filePath.getName());
        data.put("complete_path", fixPathForApp(filePath.getPath()));
        data.put("size", Long.toString(file.length()));
        data.put("hash", HashUtil.getFileHash(file));
        data.put("date_created", dateUpdated);
        data.put("date_updated", dateUpdated);

        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.put(getFileURL(filePath.getPath()), data);

        // The status is not checked here; parseResponse reads the api/file node from whatever body
        // came back.
        return parseResponse(response, "file");
    }

    /**
     * Put a file
     * @param path
     * @param file
     * @return the created file object
     * @throws TitansCloudFilesException
     */
    public FSObject putFile(String path, File file) throws TitansCloudFilesException
    {
        FSObject obj;

        // The record's status decides the next step: only Statuses.upload leads to sending the
        // content. The object returned is this first record, not the copy fetched while polling,
        // so its status stays as the server first reported it.
        obj = createFile(path, file);
        // uploads the file if it has a 'upload' status and doesn't have a 'ready' status
        if (obj.getStatus().equals(FSObject.Statuses.upload))
            uploadFile(obj, file, null);

        return obj;
    }

    /**
     * Same as putFile(path, file), except progressCommand is handed to the upload post.
     */
    public FSObject putFile(String path, File file, ProgressCommand progressCommand) throws TitansCloudFilesException
    {
        FSObject obj;

        obj = createFile(path, file);
        // upload the file if it has a 'upload' status and doesn't have a 'ready' status
        if (obj.getStatus().equals(FSObject.Statuses.upload))
            uploadFile(obj, file, progressCommand);

        return obj;
    }

    /**
     * Deletes a file
     * @param path the file/record path
     * @return true if the file was deleted successfully
     * @throws TitansCloudFilesException
     */
    public boolean deleteFile(String path) throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.delete(getFileURL(path));

        // A failed delete comes back as false rather than an exception.
        return response.isOk();
    }

    /**
     * Deletes a folder
     * @param path the folder path
     * @return true if the folder was deleted successfully
     * @throws TitansCloudFilesException
     */
    public boolean deleteFolder(String path) throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.delete(getFolderURL(path));

        return response.isOk();
    }

    /**
     * Create a folder
     * @param path full path of the new folder
     * @return the FSObject representing the new folder
     * @throws TitansCloudFilesException if the Folder already exist or the resource is unavailable.
     */
    public FSObject createFolder(String path) throws TitansCloudFilesException
    {
        // Passing false means the create_parents field is left out of the request.
        return createFolder(path, false);
    }

    /**
     * Create a folder
     * @param path full path of the new folder
     * @param createParents create the parents of the new folder if this folder doesn't exist
     * @return the FSObject representing the new folder
     * @throws TitansCloudFilesException if the Folder already exist or the resource is unavailable.
     */
    public FSObject createFolder(String path, boolean createParents) throws TitansCloudFilesException
    {
        HashMap<String, String> data = new HashMap();
        // Example: "docs/new" is rooted to "/Apps/Example App/docs/new", whose parent is
        // "/Apps/Example App/docs" and whose name is "new"; the POST goes to the parent's folder
        // URL. For APP_BASEPATH itself the parent is "/Apps" and the name is "Example App".
        File file = new File(fixPathForApp(path));
        String folder = file.getParent();
        // One timestamp is used for both dates, so created and updated match.
        String date = Util.formatDate();

        data.put("name", file.getName());
        data.put("complete_path", fixPathForApp(path));
        data.put("date_created", date);
        data.put("date_updated", date);

        // The field is sent only when true and is absent otherwise.
        if (createParents)
            data.put("create_parents", Boolean.toString(createParents));

        HttpRequestUtil request = new HttpRequestUtil(getToken());
        // folder is already rooted under APP_BASEPATH, so it is hashed as it is.
        HttpResponseUtil response = request.post(apiUrl() + String.format(FOLDER_URL, REPOSITORY, HashUtil.getStringHash(folder)), data);

        return parseResponse(response, "folder");
    }

    /**
     * Get repository information
     * @return a Repository object
     * @throws TitansCloudFilesException
     */
    public Repository getRepositoryInfo() throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());
        HttpResponseUtil response = request.get(getRepositoryInfoURL());
        XMLParserUtil parser = response.getXMLParserUtil();
        Repository repository = new Repository();

        repository.setName(parser.getValue("api/repository/name", null));
        repository.setType(parser.getValue("api/repository/type", null));
        repository.setQuota(parser.getValue("api/repository/quota", null));        
        repository.setSize(parser.getValue("api/repository/size", null));

        return repository;
    }

    private String getRepositoryInfoURL()
    {
        return apiUrl() + String.format(REPOSITORY_INFO_URL, REPOSITORY);
    }

    private static String apiUrl()
    {
        return System.getProperty(API_URL_PROPERTY, API_URL);
    }

    private String getDeviceId(String username)
    {
        return HashUtil.getStringHash(androidId + username);
    }

    private String getToken()
    {
        return token;
    }

    private void setToken(String token)
    {
        this.token = token;
    }

    /**
     * Posts a description of the device with the current token, then makes sure the app base
     * folder exists, creating parents. Already-exists errors from either step are ignored, so a
     * repeated login passes; other exceptions propagate. login does not use the returned id.
     */
    private String createDevice(String deviceId) throws TitansCloudFilesException
    {
        HashMap<String, String> data = new HashMap();

        data.put("device_id", deviceId);
        // Falls back to a fixed name when Build.MODEL is null.
        data.put("name", (Build.MODEL != null) ? Build.MODEL : "Unknown device");
        data.put("os_type", "android");
        data.put("os_version", Util.deviceVersion());
        data.put("cpu", "arm");
        data.put("fs_case_sensitive", "true");

        try
        {
            HttpRequestUtil request = new HttpRequestUtil(getToken());
            request.post(apiUrl() + CREATE_DEVICE_URL, data);
        }
        catch (TCFDeviceAlreadyExistsException ex)
        {

        }

        try
        {
            createFolder(APP_BASEPATH, true);
        }
        catch (TCFFolderAlreadyExistsException ex)
        {

        }

        return deviceId;
    }

    private String getFolderURL(String path)
    {
        path = HashUtil.getStringHash(fixPathForApp(path));
        return apiUrl() + String.format(FOLDER_URL, REPOSITORY, path);
    }

    private String getUploadFileURL(String path, int version)
    {
        // The path here is usually an FSObject complete path with the base already stripped, e.g.
        // "/docs/a.txt", so rooting it again gives "/Apps/Example App/docs/a.txt" before hashing.
        String fullpath = fixPathForApp(path);

        path = HashUtil.getStringHash(fullpath);
        fullpath = apiUrl() + String.format(UPLOAD_FILE_URL, REPOSITORY, path, Integer.toString(version));

        return fullpath;
    }

    private String getFileURL(String path)
    {
        path = HashUtil.getStringHash(fixPathForApp(path));
        return apiUrl() + String.format(FILE_URL, REPOSITORY, path);
    }

    private String getFileURL(String path, int version)
    {
        String url;

        // 0 is reserved for the current file and uses FILE_URL; any other value, including a
        // negative one, is formatted into the versioned URL as it is.
        if (version == 0)
        {
            url = getFileURL(path);
        }
        else
        {
            path = HashUtil.getStringHash(fixPathForApp(path));
            url = apiUrl() + String.format(FILE_VERSION_URL, REPOSITORY, path, version);
        }

        return url;
    }

    private void uploadFile(FSObject obj, File file, ProgressCommand progressCommand) throws TitansCloudFilesException
    {
        HttpRequestUtil request = new HttpRequestUtil(getToken());

        // The content goes to the upload URL for the record's own path and version, as the server
        // returned them in createFile.
        request.post(getUploadFileURL(obj.getCompletePath(), obj.getVersion()), null, file, progressCommand);

        // poll the uploaded file until the server reports it as ready
        boolean fileIsReady = false;
        
        // The status is checked every 500 ms through getFile with the same path and version. There
        // is no limit on attempts: the loop ends only when the status is ready, or by exception
        // when getFile returns null (a non-OK reply), parsing fails or the thread is interrupted.
        while (fileIsReady == false)
        {
            try
            {
                Thread.sleep(500);
                FSObject current = this.getFile(obj.getCompletePath(), obj.getVersion());
                if (current == null)
                    throw new TitansCloudFilesException("Unable to read the uploaded file status");
                fileIsReady = current.getStatus().equals(FSObject.Statuses.ready);
            }
            catch (InterruptedException ex)
            {
                // The interrupt flag is set again before the exception is converted, so callers
                // can still see it.
                Thread.currentThread().interrupt();
                throw new TitansCloudFilesException(ex.getMessage());
            }
        }
    }

    /**
     * Maps a caller path to its server path. "/", "" and APP_BASEPATH itself all map to
     * APP_BASEPATH. "/docs" gives APP_BASEPATH + "/docs", and "docs" gives the same after a slash
     * is inserted. Any other path, even one already holding APP_BASEPATH, is prefixed again. A
     * null path throws at the first equals.
     */
    private String fixPathForApp(String path)
    {
        String fullpath;

        // Fix paths for app
        if (path.equals("/"))
            fullpath = APP_BASEPATH;
        else if (path.equals(APP_BASEPATH))
            fullpath = APP_BASEPATH;
        else if (path.contains(APP_BASEPATH) || path.startsWith("/") || path.equals(""))
            fullpath = APP_BASEPATH + path;
        else
            fullpath = APP_BASEPATH + "/" + path;

        return fullpath;
    }

    private FSObject parseResponse(HttpResponseUtil response, String nodeName) throws TitansCloudFilesException
    {
        FSObject obj = new FSObject();

        try
        {
            XMLParserUtil parser = response.getXMLParserUtil();
            // The FSObject created above is replaced here. Any failure gets the xml_parse_error
            // prefix, including one already prefixed below, which gets it a second time.
            obj = parseResponseNode(parser, nodeName);
        }
        catch (Exception ex)
        {
            throw new TitansCloudFilesException(Util.getResourceString("xml_parse_error") + ex.getMessage());
        }

        return obj;
    }

    private FSObject parseResponseNode(XMLParserUtil parser, String nodeName) throws TitansCloudFilesException
    {
        FSObject obj;

        try
        {
            // The top-level element comes from nodeName ("file" or "folder"). The element's actual
            // name then decides which extra fields are read.
            Node node = parser.getNode("api/" + nodeName, null);

            obj = parseXMLCommonFields(parser, node);
            nodeName = node.getNodeName();

            if (nodeName.equals("file"))
                obj = parseXMLFileFields(parser, obj, node);
            else if (nodeName.equals("object"))
                obj.setType(FSObject.ItemType.folder);

            // Child entries are always read from api/folder/content/object, so only folder replies
            // produce a non-empty list.
            if (obj.isFolder())
                obj.setContents(parseFolderContents(parser));
        }
        catch (Exception ex)
        {
            throw new TitansCloudFilesException(Util.getResourceString("xml_parse_error") + ex.getMessage());
        }

        return obj;
    }

    private ArrayList<FSObject> parseFolderContents(XMLParserUtil parser) throws TitansCloudFilesException, Exception
    {
        ArrayList<FSObject> folderContents = new ArrayList();
        // Only one level is read; child folders get no contents of their own.
        NodeList nodeList = parser.getNodeList("api/folder/content/object", null);

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            FSObject obj = null;

            try
            {
                obj = parseXMLCommonFields(parser, node);
                // Children are all "object" elements, so parseXMLCommonFields leaves their type
                // unset. Their kind comes from the text of their type child instead. Any other
                // value leaves the type unset, but the entry is still added to the list.
                String nodeName = parser.getValue("type", node);

                if (nodeName.equals("folder"))
                {
                    obj.setType(FSObject.ItemType.folder);
                }
                else if (nodeName.equals("file"))
                {
                    obj.setType(FSObject.ItemType.file);
                    obj = parseXMLFileFields(parser, obj, node);
                }
            }
            catch (Exception ex)
            {
                throw new TitansCloudFilesException(Util.getResourceString("xml_parse_error") + ex.getMessage());
            }

            folderContents.add(obj);
        }

        return folderContents;
    }

    private FSObject parseXMLCommonFields(XMLParserUtil parser, Node node) throws TitansCloudFilesException
    {
        FSObject obj = new FSObject();
        SimpleDateFormat parsedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
          String nodeName = node.getNodeName();

          if (nodeName.equals("folder"))
              obj.setType(FSObject.ItemType.folder);
          else if (nodeName.equals("file"))
              obj.setType(FSObject.ItemType.file);

          // replace removes every occurrence of APP_BASEPATH. Example: "/Apps/Example
          // App/docs/a.txt" gives "/docs/a.txt", and the base folder itself gives "", which
          // becomes "/" below.
          String completePath = parser.getValue("complete_path", node).replace(APP_BASEPATH, "");

          // Fix root path
          if (obj.isFolder() && completePath.equals(""))
              completePath = "/";

          obj.setName(parser.getValue("name", node));
          obj.setCompletePath(completePath);
          // Both dates must match "yyyy-MM-dd HH:mm:ss" and are parsed in the default time zone; a
          // value that doesn't match surfaces as the xml_parse_error exception.
          obj.setDateCreated(parsedFormat.parse(parser.getValue("date_created", node)));
          obj.setDateUpdated(parsedFormat.parse(parser.getValue("date_updated", node)));

        }
        catch (Exception ex)
        {
            throw new TitansCloudFilesException(Util.getResourceString("xml_parse_error") + ex.getMessage());
        }

        return obj;
    }

    private FSObject parseXMLFileFields(XMLParserUtil parser, FSObject obj, Node node) throws TitansCloudFilesException
    {
        try
        {
            // Values are passed on as the raw strings from the XML. The same obj is changed in
            // place and returned.
            obj.setMimeType(parser.getValue("mimetype", node));
            obj.setSize(parser.getValue("size", node));
            obj.setVersion(parser.getValue("version", node));
            obj.setHash(parser.getValue("hash", node));
            obj.setStatus(parser.getValue("status", node));
        }
        catch (Exception ex)
        {
            throw new TitansCloudFilesException(Util.getResourceString("xml_parse_error") + ex.getMessage());
        }

        return obj;
    }
}
