/*
 * An option with a description and a numeric kind, formatted through
 * MessageDialogUtil.formatOption. The three-argument constructor ignores its marker.
 */
package unnamed;

public abstract class EnumOption implements OptionDescriptor{
  public final String description;

  public EnumOption(String description, int kind) {
    this.kind = kind;
    this.description = description;
  }

  public int kind;

  @Override
  public final String getDescription() {
    return description;
  }

  @Override
  public final String format(OptionContext context) {
    // Kind 0 and every other kind reach the same helper call, so kind does not change the result
    // here.
    switch (kind) {
      case 0:
        return MessageDialogUtil.formatOption(this, context);
      default:
        return MessageDialogUtil.formatOption(this, context);
    }
  }

  // Any kind other than 1 falls back to 0.
  public EnumOption(String description, int kind, int marker) {
    // For example, kinds 1, 0 and 7 become 1, 0 and 0.
    this(description, kind != 1 ? 0 : 1);
  }
}
