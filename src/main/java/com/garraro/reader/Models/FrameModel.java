/*
 * A record that Gson maps from the keys FrameNo, CropNo and Holograms: two numbers plus a list of
 * hologram scores.
 */
package com.garraro.reader.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FrameModel
{
    @SerializedName("FrameNo")
    public int FrameNo = 0;
    @SerializedName("CropNo")
    public int CropNo = 0;
    @SerializedName("Holograms")
    public ArrayList<HologramModel> holograms = new ArrayList<>();
}
