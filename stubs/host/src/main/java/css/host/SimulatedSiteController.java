package css.host;

/**
 * Device stand-in: a simulated site controller that holds the reference oscillator value, the
 * saved value and the external reference port mode, and answers each command with error code 0
 * and the value it holds. The starting value and mode come from the system properties
 * sc.refOscValue and sc.extRefMode.
 */
public class SimulatedSiteController {

  /**
   * A device answer: its error code and the value it carries.
   */
  public static class Reply {

    public final int errCode;

    public final String value;

    Reply(Object value) {
      this.errCode = 0;
      this.value = String.valueOf(value);
    }
  }

  private int value = Integer.getInteger("sc.refOscValue", 0);

  private int savedValue = this.value;

  private String mode = System.getProperty("sc.extRefMode", "INPUT");

  public Reply startSession() {
    return new Reply("");
  }

  public Reply readValue() {
    return new Reply(this.value);
  }

  public Reply writeValue(int value) {
    this.value = value;
    return new Reply(this.value);
  }

  public Reply save() {
    this.savedValue = this.value;
    return new Reply(this.savedValue);
  }

  /**
   * Puts the value back to the saved one.
   */
  public Reply abort() {
    this.value = this.savedValue;
    return new Reply(this.value);
  }

  public Reply readMode() {
    return new Reply(this.mode);
  }

  public Reply writeMode(String mode) {
    this.mode = mode;
    return new Reply(this.mode);
  }
}
