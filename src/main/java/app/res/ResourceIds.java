/*
 * Five public static final int arrays, one per attribute group. The class holds only these
 * constants, and an index into an array selects one attribute id in that group.
 */
package app.res;

/**
 * Attribute resource ids grouped per styleable.
 */
public final class ResourceIds {

  public static final int[] styleAttrs = new int[] {
      2130903290,
      2130903374,
      2130903382,
      2130903508,
  };

  public static final int[] layoutAttrs = new int[] {
      2130903446,
      2130903447,
  };

  public static final int[] colorAttrs = new int[] {
      2130903287,
      2130903478,
  };

  public static final int[] sizeAttrs = new int[] {
      2130903471,
      2130903472,
      2130903473,
      2130903474,
      2130903475,
      2130903476,
      2130903477,
  };

  public static final int[] flagAttrs = new int[] {
      2130903483,
  };

}
