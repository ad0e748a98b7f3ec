package css.core.util;

/**
 * Stand-in for the host application's error codes; the parts implement it and use no member.
 */
public interface CssErrorCodes {
}
