/*
 * Result holding a list of transaction codes that setItems replaces as a whole.
 */
package fr.valvaren.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.TransactionCode;

public class ItemListResult extends Result
{
    private List<TransactionCode> items = new ArrayList<TransactionCode>();

    
    public ItemListResult( int code, String message )
    {
        super( code, message );
    }
    
    
    public List<TransactionCode> getItems()
    {
        return Collections.unmodifiableList( items );
    }
    
    public void setItems( List<TransactionCode> items )
    {
        // The contents are copied into the result's own list, so later changes to the caller's
        // list are not seen here.
        this.items.clear();
        this.items.addAll( items );
    }
}
