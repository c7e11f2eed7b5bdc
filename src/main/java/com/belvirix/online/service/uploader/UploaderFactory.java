/*
 * Builds a new uploader for a destination key, handing each the services it needs: the Drive
 * service, the KT Cloud location and HTTP transport, or the BelteTec location. Each call returns a
 * fresh instance, so the aborted flag is never shared between uploads, while the injected services
 * are shared by all uploaders that one factory creates.
 */
package com.belvirix.online.service.uploader;

import com.google.api.client.http.HttpTransport;
import com.belvirix.googledrive.DriveService;
import com.belvirix.online.beltetec.BelteTecLocation;
import com.belvirix.online.ktcloud.KTCloudLocation;

import javax.inject.Inject;

public class UploaderFactory
{
    /**
     * Each destination gets its own traffic stats tag so its network use can be told apart; the
     * five values are distinct.
     */
    private static final int DROPBOX_STATS_TAG = 0x000003E8;
    private static final int GOOGLE_DRIVE_STATS_TAG = 0x000003E9;
    private static final int BOX_NET_DRIVE_STATS_TAG = 0x000003EA;
    private static final int KTCLOUD_STATS_TAG = 0x000003EB;
    private static final int BELTETEC_STATS_TAG = 0x000003EC;

    private final DriveService driveService;
    private KTCloudLocation ktcLocation;
    private HttpTransport transport;
    private BelteTecLocation belteTecLocation;

    @Inject
    public UploaderFactory(final DriveService driveService, KTCloudLocation ktcLocation, HttpTransport transport, BelteTecLocation belteTecLocation)
    {
        this.driveService = driveService;
        this.ktcLocation = ktcLocation;
        this.transport = transport;
        this.belteTecLocation = belteTecLocation;
    }

    public Uploader create(final String destination)
    {
        final Uploader uploader;
        // Keys are matched exactly and case-sensitively; an unknown key throws
        // IllegalStateException, and a null key throws NullPointerException from equals.
        if (destination.equals("dropbox"))
        {
            uploader = new DropboxUploader(destination, DROPBOX_STATS_TAG);
        }
        else if (destination.equals("googledrive"))
        {
            uploader = new GoogleDriveUploader(destination, GOOGLE_DRIVE_STATS_TAG, driveService);
        }
        else if (destination.equals("boxnet"))
        {
            uploader = new BoxNetUploader(destination, BOX_NET_DRIVE_STATS_TAG);
        }
        else if (destination.equals("ktcloud"))
        {
            uploader = new KTCloudUploader(destination, KTCLOUD_STATS_TAG, ktcLocation, transport);
        }
        else if(destination.equals("beltetec"))
        {
            uploader = new BelteTecUploader(destination, BELTETEC_STATS_TAG, belteTecLocation);
        }
        else
        {
            throw new IllegalStateException("Destination " + destination + " has no uploader defined");
        }
        return uploader;
    }
}
