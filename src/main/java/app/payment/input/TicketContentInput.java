/*
 * Field of type TICKET_CONTENT whose value is set at construction to the ticket content, taken
 * directly or from a ValueResult.
 */
package app.payment.input;

import fr.valvaren.result.ValueResult;

public class TicketContentInput extends Input {

    public TicketContentInput(String key, ValueResult from) {
        this(key, from.getValue());
    }

    public TicketContentInput(String key, String ticketContent) {
        super(key, "TICKET_CONTENT", null);
        setValue(ticketContent);
    }
}
