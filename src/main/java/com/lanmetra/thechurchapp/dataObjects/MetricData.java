package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * One analytics event sent to a metrics URL (see MetricsRequestData).
 */
public class MetricData {

    @Expose
    public String type;
    @Expose
    public String subtype;
    @Expose
    public String action;
    @Expose
    public String context;
    @Expose
    public String id;
    /**
     * Written in whatever date format the Gson instance is configured with.
     */
    @Expose
    public Date date;
}
