/*
 * Collects metric entries and turns them to and from JSON. Each entry gets a timestamp when it is
 * added. Both JSON directions use the same Gson setup: only @Expose fields, Dates handled by
 * DateTypeAdapter, and an instance creator that returns this object. Because of that creator,
 * parseJson fills the current instance instead of building a new one.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class MetricsRequestData {

  public static final String QUEUE_ID = "metrics";
  public static final String KEY_SUBTYPE = "subtype";
  public static final String KEY_METRICS_URL = "metrics_url";
  @Expose
  private ArrayList<MetricData> metrics;

  private GsonBuilder createGsonBuilder() {
    final MetricsRequestData requestData = this;
    // parse into this instance instead of letting gson create a new one
    return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(DateTypeAdapter.FACTORY)
        .registerTypeAdapter(getClass(), new InstanceCreator<MetricsRequestData>() {

          @Override
          public MetricsRequestData createInstance(Type type) {
            // Returning the captured instance makes gson.fromJson write the parsed metrics list
            // into this object. That is why parseJson can ignore the value fromJson returns.
            return requestData;
          }

        });
  }

  public void addMetric(MetricData metric) {

    // A null metric is skipped.
    if (metric == null) return;

    // Any date the metric already carries is overwritten with the time it was added.
    metric.date = new Date();
    if (this.metrics == null) this.metrics = new ArrayList<MetricData>();
    this.metrics.add(metric);
  }

  public void parseJson(String json) {
    Gson gson = createGsonBuilder().create();
    gson.fromJson(json, this.getClass());
  }

  public String toJson() {
    Gson gson = createGsonBuilder().create();
    return gson.toJson(this);
  }
}
