package jp.com.fenvilix;

/**
 * 自動的に生成されたファイルです。編集しないでください。
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
