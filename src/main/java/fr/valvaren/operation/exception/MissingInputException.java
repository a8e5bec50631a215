/*
 * Checked exception thrown when required operation input is still empty.
 */
package fr.valvaren.operation.exception;

public class MissingInputException extends OperationException {

  public MissingInputException(String[] names) {
  }
}
