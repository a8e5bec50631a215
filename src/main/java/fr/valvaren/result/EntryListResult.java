/*
 * Collects service providers together with their categories, and addDetail keeps each provider's
 * category in the entry list only once.
 */
package fr.valvaren.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.valvaren.model.ServiceProvider;
import fr.valvaren.model.ServiceProviderCategory;

public class EntryListResult extends Result
{
    private List<ServiceProviderCategory> entries = new ArrayList<ServiceProviderCategory>();
    private List<ServiceProvider> details = new ArrayList<ServiceProvider>();


    public EntryListResult( int code, String message )
    {
        super( code, message );
    }


    public void addEntry( ServiceProviderCategory entry )
    {
        entries.add( entry );
    }

    public void addDetail( ServiceProvider detail )
    {
        details.add( detail );

        // A category is checked with equals, so three providers of one category give three details
        // but one entry; addEntry itself does not deduplicate.
        if( !entries.contains( detail.getCategory() ) )
        {
            addEntry( detail.getCategory() );
        }
    }


    public List<ServiceProviderCategory> getEntries()
    {
        // Both getters return read-only views over the live lists.
        return Collections.unmodifiableList( entries );
    }

    public List<ServiceProvider> getDetails()
    {
        return Collections.unmodifiableList( details );
    }
}
