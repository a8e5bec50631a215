/*
 * Image result with a label, a description and a text code that is separate from Result's numeric
 * code.
 */
package fr.valvaren.result;

public class LabeledResult extends ImageResult
{
    private String label;
    private String description;
    private String code2;


    public LabeledResult( int code, String message )
    {
        // Chains to the image constructor with the fixed text "legacy".
        this( "legacy", code, message );
    }

    public LabeledResult( String base64, int code, String message )
    {
        super( base64, code, message );
    }


    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCode2()
    {
        return code2;
    }


    public void setLabel( String label )
    {
        this.label = label;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * Sets code2, not the inherited numeric code returned by getCode.
     */
    public void setCode( String code2 )
    {
        this.code2 = code2;
    }

}
