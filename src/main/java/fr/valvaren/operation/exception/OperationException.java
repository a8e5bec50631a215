/*
 * Base checked exception for operation errors, with an optional detail message.
 */
package fr.valvaren.operation.exception;

public class OperationException extends Exception {

  public OperationException() {

  }

  public OperationException(String detailMessage) {
    super(detailMessage);
  }
}
