/*
 * A record that Gson maps from the keys No, Hologram, Partial and Nothing: a number and three
 * float scores.
 */
package com.garraro.reader.Models;

import com.google.gson.annotations.SerializedName;

public class HologramModel
{
    @SerializedName("No")
    public int No = 0;
    @SerializedName("Hologram")
    public float Hologram = 0;
    @SerializedName("Partial")
    public float Partial = 0;
    @SerializedName("Nothing")
    public float Nothing = 0;
}
