/*
 * Builds a text trace in a thread-safe StringBuffer, optionally stamping each entry with the time
 * elapsed since markStart or with the current time from HttpUtils. markStart should be called
 * first, since startTime otherwise stays 0 and "elapsed" values equal the raw current time. Every
 * append returns this, so calls chain.
 */
package com.belmeno.mgpa.bgdownload.core;

public class TraceBuilder {
  private final StringBuffer builder = new StringBuffer();
  private long startTime;

  private long elapsedSinceStart() {
    return HttpUtils.currentTime() - startTime;
  }

  public TraceBuilder append(String str, boolean finish) {
    this.builder.append(str);
    if (finish) {
      return appendElapsed();
    }
    return this;
  }

  public final StringBuffer getBuilder() {
    return this.builder;
  }

  public TraceBuilder markStart() {
    this.startTime = HttpUtils.currentTime();
    return this;
  }

  public TraceBuilder appendTimestamp() {
    this.builder
        .append("(")
        .append(HttpUtils.currentTime())
        .append(")");
    return this;
  }

  public TraceBuilder append(int n) {
    return append(n, false);
  }

  public TraceBuilder append(int n, boolean finish) {
    this.builder.append(n);
    if (finish) {
      return appendElapsed();
    }
    return this;
  }

  /**
   * Formats a call-like entry. After markStart, appendCall("open", true, 3, "x") appends
   * "open(<elapsed>,3,x)". With showElapsed and no arguments, the entry is "f(<elapsed>,)".
   */
  public TraceBuilder appendCall(String funcName, boolean showElapsed, Object... objs) {
    this.builder.append(funcName);
    this.builder.append("(");
    if (showElapsed) this.builder.append(elapsedSinceStart()).append(",");
    int length = objs.length;
    for (int i = 0; i < length; i++) {
      Object obj = objs[i];
      this.builder.append(obj);
      if (i != length - 1) this.builder.append(",");
    }
    this.builder.append(")");
    return this;
  }

  private TraceBuilder appendElapsed() {
    this.builder
        .append("(")
        .append(elapsedSinceStart())
        .append(")");
    return this;
  }
}
