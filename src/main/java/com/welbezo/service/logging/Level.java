package com.welbezo.service.logging;

/**
 * Logging Level enumeration values
 */
public enum Level {


	INFO("info"),
	DEBUG("debug"),
	ERROR("error"),
	WARN("warn"),
	VERBOSE("verbose"),
	ASSERT("assert");
	
	private String level;

	Level(String level) {
		this.level = level;
	}

	/**
	 * get the logging level applied
	 * @return log message associated to the Level object
	 */
    public String logLevel() {
        // Log records concatenate the constant itself, so they show its name, such as INFO, not
        // this lowercase value.
        return this.level;
    }
}
