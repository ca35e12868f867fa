package com.selvenex.userapp;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.selvenex.userapp.permission.C2D_MESSAGE";
  }
}
