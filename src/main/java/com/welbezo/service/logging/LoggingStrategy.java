package com.welbezo.service.logging;

/**
 * Logging Strategy enumeration values
 */
public enum LoggingStrategy {
    LOGCAT, DEBUG, PRODUCTION, SOFT_LOGGING;

    /**
     * Unknown names, wrong case or null fall back to PRODUCTION, which silences the Context-taking
     * Log methods.
     */
    public static LoggingStrategy convertToEnum(String enumString){
        LoggingStrategy loggingStrategy;
        try {
            loggingStrategy = LoggingStrategy.valueOf(enumString);
        }
        catch(Exception e){//Catches all remaining exceptions e.g. IllegalArgument, Null
            loggingStrategy = PRODUCTION;
        }
        return loggingStrategy;
    }
}
