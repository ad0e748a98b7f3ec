package css.core.util;

/**
 * Stand-in for the host application's constants; the parts implement it and use no member.
 */
public interface CssConstants {
}
