package unnamed;

/**
 * Kind of an ad load error.
 */
public enum AdError2 {}
