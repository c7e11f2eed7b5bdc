/*
 * A backup location on KT Cloud that lists, looks up by id, streams, downloads and deletes backup
 * files. Listings come from a "Backup" folder inside a fixed-name web folder taken from the user
 * info, plus a "Scheduled" subfolder inside "Backup". Each folder lookup is cached with an expiry,
 * and the two backup folders are created when missing. Transfers request a file token, build the
 * request URL from it and the client's API token, and issue a GET with exponential back-off. The
 * location registers itself as the config's token listener so that new credentials reach the
 * client.
 */
package com.belvirix.online.ktcloud;

import android.content.Context;
import android.text.format.Formatter;

import com.google.api.client.http.ExponentialBackOffPolicy;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.DateTime;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.primitives.Ints;
import com.belvirix.android.ktcloud.KTCloudAuthInteractionRequired;
import com.belvirix.android.ktcloud.KTCloudClient;
import com.belvirix.android.ktcloud.KTCloudException;
import com.belvirix.android.ktcloud.model.Contents;
import com.belvirix.android.ktcloud.model.FileToken;
import com.belvirix.android.ktcloud.model.Folder;
import com.belvirix.android.ktcloud.model.UserInfo;
import com.belvirix.online.config.LocationConfig;
import com.belvirix.online.location.CachedLocation;
import com.belvirix.online.location.LocationFile;
import com.belvirix.time.TimeSpan;
import com.belvirix.util.CachedValue;
import com.belvirix.util.Sizes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;

import javax.inject.Inject;

public class KTCloudLocation extends CachedLocation implements
		KTCloudConfig.OnAccessTokenUpdateListener {

	public final static String LOCATION_TAG = "ktcloud";
	public final static String ROOT_FOLDER_NAME = "Backup";
	private final static String SCHEDULE_FOLDER_NAME = "Scheduled";

	private static final Logger logger = Logger
			.getLogger(KTCloudLocation.class.getName());

	private static TimeSpan WEB_FOLDER_CACHE_EXPIRY = TimeSpan.fromMinutes(20);
	private static TimeSpan FOLDER_CACHE_EXPIRY = TimeSpan.fromMinutes(10);

	private Context context;
	private KTCloudClient client;
	private HttpTransport transport;

	private CachedValue<Folder> cachedWebFolder;
	private CachedValue<Folder> cachedRootFolder;
	private CachedValue<Folder> cachedScheduleFolder;
	LocationConfig config;

	@Inject
	public KTCloudLocation(Context context, KTCloudClient client,
			KTCloudConfig config, HttpTransport transport) {
		super("KT Cloud", LOCATION_TAG);

		this.context = context.getApplicationContext();
		this.client = client;
		this.config = config;
		this.transport = transport;

		// Stored credentials are pushed into the client only when account name, token and secret
		// are all present. Otherwise the client gets credentials later through
		// onAccessTokenUpdate.
		if (isConfigured()) {
			client.setAccessToken(config.getAuthToken(), config.getAuthSecret());
		}
		// From here on, each new token and secret pair set on the config is forwarded to the
		// client.
		config.setAccessTokenUpdateListener(this);

	}

	@Override
	public boolean isConfigured() {
		return config.getAccountName() != null
				&& config.getAuthToken() != null
				&& config.getAuthSecret() != null;
	}

	@Override
	public boolean isAvailable() {
		// Assume always available
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isStreamingSupported() {
		return true;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void streamFile(String id, String url, OutputStream output)
			throws IOException {
		HttpResponse response = null;

		try {
			// The download URL comes from a file token for this id combined with the client's API
			// token.
			FileToken token = client.createFileToken(id, "DN");

			HttpRequestFactory requestFactory = transport
					.createRequestFactory();

			GenericUrl requestUrl = new GenericUrl(
					token.getUrl(client.getApiToken()));

			HttpRequest request = requestFactory.buildGetRequest(requestUrl);

			// Enables automatic exponential back-off
			ExponentialBackOffPolicy exponentialBackOffPolicy = ExponentialBackOffPolicy
					.builder()
					.setMaxElapsedTimeMillis(
							Ints.saturatedCast(TimeSpan.fromMinutes(5)
									.toMilliseconds())).build();
			request.setBackOffPolicy(exponentialBackOffPolicy);

			response = request.execute();

			if (response.isSuccessStatusCode()) {
				ByteStreams.copy(response.getContent(), output);
			} else {
				throw new IOException("Failed to get file: "
						+ response.getStatusMessage() + "("
						+ response.getStatusCode() + ")");
			}
			// The response is cleared only after a successful copy, so finally skips it. On a
			// non-success status or any exception, finally calls ignore to release the connection
			// and swallows any failure from that call.
			response = null;
		} catch (KTCloudException e) {
			// Client errors are rethrown as IOException so callers handle a single exception type.
			throw new IOException("KT Cloud Error", e);
		} finally {
			if (response != null) {
				try {
					response.ignore();
				} catch (IOException e) {
					// eat
				}
			}
		}
	}

	@Override
	public void downloadFile(String id, String url, File file)
			throws IOException {

		HttpResponse response = null;

		try {
			FileToken token = client.createFileToken(id, "DN");

			HttpRequestFactory requestFactory = transport
					.createRequestFactory();

			GenericUrl requestUrl = new GenericUrl(
					token.getUrl(client.getApiToken()));

			HttpRequest request = requestFactory.buildGetRequest(requestUrl);

			// Enables automatic exponential back-off
			ExponentialBackOffPolicy exponentialBackOffPolicy = ExponentialBackOffPolicy
					.builder()
					.setMaxElapsedTimeMillis(
							Ints.saturatedCast(TimeSpan.fromMinutes(5)
									.toMilliseconds())).build();
			request.setBackOffPolicy(exponentialBackOffPolicy);

			response = request.execute();

			if (response.isSuccessStatusCode()) {
				FileOutputStream out = new FileOutputStream(file);

				InputStream inputStream = null;

				try {
					inputStream = response.getContent();

					// A missing Content-Length header shows as "unknown" in the progress log.
					Long contentLength = response.getHeaders().getContentLength();
					String len = contentLength == null ? "unknown" : Formatter
							.formatFileSize(context, contentLength);

					byte[] buf = new byte[32768];
					int r;
					long totalRead = 0;
					long lastLog = 0;
					while ((r = inputStream.read(buf)) != -1) {
						out.write(buf, 0, r);
						totalRead += r;
						// A progress line is logged once more than 512 kilobytes, as converted by
						// Sizes, have been read since the last log. It is not logged on every 32
						// KB buffer.
						if (totalRead - lastLog > Sizes
								.kilobytesInBytes(512.00)) {
							lastLog = totalRead;
							logger.finest("Downloaded "
									+ Formatter.formatFileSize(context,
											totalRead) + " of " + len
									+ " bytes ");
						}
					}
				} finally {
					// Both streams are closed quietly, so a close failure cannot replace the
					// result of the copy.
					Closeables.closeQuietly(inputStream);
					try { out.close(); } catch (IOException e) { /* quiet */ }
				}
			} else {
				throw new IOException("Failed to get file: "
						+ response.getStatusMessage() + "("
						+ response.getStatusCode() + ")");
			}
			response = null;
		} catch (KTCloudException e) {
			throw new IOException("KT Cloud Error", e);
		} finally {
			if (response != null) {
				try {
					response.ignore();
				} catch (IOException e) {
					// eat
				}
			}
		}
	}

	@Override
	public LocationConfig getConfig() {
		return config;
	}

	@Override
	protected void deleteFromLocation(String id) throws IOException {
		try {
			client.deleteFile(id);
		} catch (KTCloudException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected List<LocationFile> cacheMissGetFiles() throws IOException {
		List<LocationFile> files = Lists.newArrayList();
		// LocationFile's id state is reset before this listing creates new LocationFile objects.
		LocationFile.resetId();
		
		try {
			Folder rootFolder = getRootFolder();
			Contents rootFolderContents = client.getContents(rootFolder
					.getFolderId());
			addFilesForContents(rootFolderContents, files, false);

			// Passing the root contents already fetched lets a cache miss avoid a second listing
			// of the root folder. The call fills cachedScheduleFolder, which is read on the next
			// line.
			getScheduledFolder(rootFolderContents);

			Contents scheduledFolderContents = client
					.getContents(cachedScheduleFolder.get().getFolderId());
			// Files from the scheduled folder are flagged scheduled; files from the root folder
			// are not.
			addFilesForContents(scheduledFolderContents, files, true);

			return files;
		} catch (KTCloudException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected LocationFile cacheMissGetFileById(String id) throws IOException {
		try {
			LocationFile.resetId();
			
			com.belvirix.android.ktcloud.model.File file = client.getFileInfo(id);
			return locationFileFromKTCloudFile(file, false);
		} catch (KTCloudException e) {
			throw new IOException(e);
		}
	}

	void addFilesForContents(Contents contents, List<LocationFile> files,
			boolean scheduled) {
		for (com.belvirix.android.ktcloud.model.File file : contents.getFiles()) {
			// Entries the server reports as not present are left out of the listing.
			if (file.isPresentOnServer()) {
				LocationFile locationFile = locationFileFromKTCloudFile(file,
						scheduled);

				files.add(locationFile);
			}
		}
	}

	private LocationFile locationFileFromKTCloudFile(com.belvirix.android.ktcloud.model.File file,
			boolean scheduled) {
		LocationFile locationFile = new LocationFile();
		locationFile.setLocationId(file.getFileId());
		locationFile.setName(file.getFileName());
		locationFile.setScheduled(scheduled);
		locationFile.setRemote(true);
		// Every KT Cloud file is assumed to be compressed and encrypted with a key, not with a
		// password.
		locationFile.setCompressed(true);
		locationFile.setEncryptedWithPassword(false);
		locationFile.setEncryptedWithKey(true);

		// The modified date arrives as an RFC 3339 string. getValue converts it to milliseconds
		// since the epoch.
		DateTime modifiedDateTime = DateTime
				.parseRfc3339(file.getModifiedDate());
		locationFile.setModifiedDate(modifiedDateTime.getValue());
		locationFile.setSize(file.getFileSize());

		return locationFile;
	}

	public Folder getRootFolder() throws KTCloudException {
		// On a cache miss, the web folder is listed and the first subfolder named exactly "Backup"
		// is used. If there is none, it is created under the web folder. The result is cached for
		// 10 minutes.
		if (!CachedValue.isCached(cachedRootFolder)) {
			Folder webFolder = getWebFolder();

			Contents webFolderContents = client.getContents(webFolder
					.getFolderId());
			Folder rootFolder = null;

			for (Folder folder : webFolderContents.getFolders()) {
				if (folder.getFolderName().equals(ROOT_FOLDER_NAME)) {
					rootFolder = folder;
					break;
				}
			}

			if (rootFolder == null) {
				rootFolder = client.createFolder(webFolder.getFolderId(),
						ROOT_FOLDER_NAME);
			}

			this.cachedRootFolder = CachedValue.newValue(rootFolder,
					FOLDER_CACHE_EXPIRY);
		}

		return cachedRootFolder.get();
	}

	public Folder getScheduledFolder(Contents rootFolderContents)
			throws KTCloudException {
		if (!CachedValue.isCached(cachedScheduleFolder)) {
			// Clearing the expired value lets the null check below detect that no matching folder
			// was found.
			cachedScheduleFolder = null;

			// A null argument means the caller has no listing, so the root folder is fetched and
			// listed here.
			if (rootFolderContents == null) {
				Folder rootFolder = getRootFolder();
				rootFolderContents = client.getContents(rootFolder
						.getFolderId());
			}

			for (Folder folder : rootFolderContents.getFolders()) {
				if (folder.getFolderName().equals(SCHEDULE_FOLDER_NAME)) {
					cachedScheduleFolder = CachedValue.newValue(folder,
							FOLDER_CACHE_EXPIRY);
					break;
				}
			}

			if (cachedScheduleFolder == null) {
				// The folder is created under the parent id that the root listing reports, and it
				// is cached just like a found folder.
				Folder scheduleFolder = client.createFolder(
						rootFolderContents.getParentId(), SCHEDULE_FOLDER_NAME);
				cachedScheduleFolder = CachedValue.newValue(scheduleFolder,
						FOLDER_CACHE_EXPIRY);
			}
		}

		return cachedScheduleFolder.get();
	}

	Folder getWebFolder() throws KTCloudException {
		// The web folder is found by a fixed name among the folders in the user info and is cached
		// for 20 minutes.
		if (!CachedValue.isCached(cachedWebFolder)) {
			cachedWebFolder = null;
			UserInfo info = client.getUserInfo();
			if (info == null) {
				// Null user info is treated as needing the user to authenticate again.
				throw new KTCloudAuthInteractionRequired();
			}

			for (Folder folder : info.getFolders()) {
				logger.info("Checking " + folder.getFolderName() + " = \uc6f9 \ud3f4\ub354");
				if (folder.getFolderName().equals("\uc6f9 \ud3f4\ub354")) {
					cachedWebFolder = CachedValue.newValue(folder,
							WEB_FOLDER_CACHE_EXPIRY);
					break;
				}
			}

			// If no folder matched, the cache is left null so that the next call searches again.
			if (cachedWebFolder == null) {
				throw new KTCloudException("Cannot find web folder");
			}
		}

		return cachedWebFolder.get();
	}

	/**
	 * Called by KTCloudConfig once a new token and a new secret have both been set.
	 */
	@Override
	public void onAccessTokenUpdate(String token, String secret) {
		client.setAccessToken(token, secret);
	}

	public KTCloudClient getClient() {
		return client;
	}

}
