/* Stand-in for the Spoofax parser's token class: a small working replacement, not the real library. */
package org.spoofax.jsglr.client.imploder;

/** A source span with its file, row and column. */
public class Token {
  private final String filename;
  private final int index;
  private final int line;
  private final int column;
  private final int startOffset;
  private final int endOffset;
  private final int kind;

  public Token(Object tokenizer, String filename, int index, int line, int column, int startOffset,
      int endOffset, int kind) {
    this.filename = filename;
    this.index = index;
    this.line = line;
    this.column = column;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.kind = kind;
  }
}
