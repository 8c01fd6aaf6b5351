package com.valrerel.newstroe;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
