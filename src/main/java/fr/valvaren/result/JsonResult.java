/*
 * Result that carries a raw JSON object alongside the code and message.
 */
package fr.valvaren.result;

import org.json.JSONObject;

public class JsonResult extends Result
{
    private JSONObject json;

    public JsonResult( JSONObject json, int code, String message )
    {
        super( code, message );

        this.json = json;
    }

    public JSONObject getJson()
    {
        return this.json;
    }
}
