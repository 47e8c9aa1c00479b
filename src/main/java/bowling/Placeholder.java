/*
 * Declares an empty public class with no fields or methods.
 */
package bowling;

public class Placeholder {}
