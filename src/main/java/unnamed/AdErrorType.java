package unnamed;

/**
 * Kind of an ad load error.
 */
public enum AdErrorType {}
