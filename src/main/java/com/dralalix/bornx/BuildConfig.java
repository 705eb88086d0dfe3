package com.dralalix.bornx;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
