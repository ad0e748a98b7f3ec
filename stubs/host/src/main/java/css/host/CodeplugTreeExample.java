package css.host;

import css.core.cplconverter.cpl.model.ConfigWindowDataModel;
import css.core.cplconverter.cpl.model.TreeItem;

import java.util.Objects;

/**
 * Example of the host's part for the codeplug model: loads the codeplug archive named on the
 * command line and prints its tree, a node a line, indented: label, name, value.
 */
public class CodeplugTreeExample {

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: CodeplugTreeExample <codeplug archive>");
      System.exit(2);
    }
    print(new ConfigWindowDataModel.ConfigurationLoader(args[0]).load(), "");
  }

  private static void print(TreeItem item, String indent) {
    System.out.println(indent + Objects.toString(item.getLabel(), "") + ", "
            + Objects.toString(item.getName(), "") + ", " + Objects.toString(item.getValue(), ""));
    for (TreeItem child : item.getChildItems().values()) {
      // The channel view keeps a startup setting that the codeplug lacks as a null child.
      if (child != null) {
        print(child, indent + "  ");
      }
    }
  }
}
