/*
 * Unchecked exception with no message or cause of its own.
 */
package im.weshine.gif.common;

public class NormalException extends RuntimeException {
}
