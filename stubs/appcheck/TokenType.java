// Stand-in for App Check's StorageHelper.TokenType.
package appcheck;

public enum TokenType { DEFAULT_APP_CHECK_TOKEN, UNKNOWN_APP_CHECK_TOKEN }
