/*
 * A mutable record of a name, a language and a counter, all initialised non-null.
 */
package com.garraro.reader.Models;

public class FieldModel
{
    public String name = "";
    public String language = "";
    public int counter = 0;
}
