package ee.syratec.adnroid.relascope;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG=false;
}
