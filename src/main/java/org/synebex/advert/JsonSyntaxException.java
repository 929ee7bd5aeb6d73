/*
 * Final JsonException subtype with the same three message and cause constructors.
 */
package org.synebex.advert;

public final class JsonSyntaxException extends JsonException {

  private static final long serialVersionUID = 1L;

  public JsonSyntaxException(String message) {
    super(message);
  }

  public JsonSyntaxException(String message, Throwable cause) {
    super(message, cause);
  }

  public JsonSyntaxException(Throwable cause) {
    super(cause);
  }
}
