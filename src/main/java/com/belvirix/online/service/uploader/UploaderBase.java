/*
 * Holds the name and traffic stats tag every uploader reports, plus the aborted flag, which abort
 * sets and each subclass's upload clears at its start.
 */
package com.belvirix.online.service.uploader;

public abstract class UploaderBase implements Uploader
{
    private String name;
    private int trafficStatsTag;
    protected boolean aborted;

    protected UploaderBase(final String name, final int trafficStatsTag)
    {
        this.name = name;
        this.trafficStatsTag = trafficStatsTag;
        this.aborted = false;
    }

    public String getName()
    {
        return name;
    }

    public int getTrafficStatsTag()
    {
        return trafficStatsTag;
    }

    public void abort()
    {
        aborted = true;
    }
}
