/*
 * Mutable model for one review row, one per product in FetchItem's list. The adapter's listeners
 * change ratingStar and liketrefalse in place, and the rate click reads them to build the update
 * request.
 */
package com.jalvilix.activity;

public class FetechSetterGetter
{
    /**
     * FetchItem always builds rows with liekUnike "0", and the adapter's read of it discards the
     * result.
     */
    String name, liekUnike;
    /**
     * Stored as the RatingBar reports it, halves included; it is rounded only when sent.
     */
    float ratingStar;
    boolean liketrefalse;

    /**
     * Arguments go in field order: name, liekUnike, ratingStar, then liketrefalse.
     */
    public FetechSetterGetter(String aname, String aliekUnike, float aratingStar, boolean aliketrefalse)
    {
        name = aname;
        liekUnike = aliekUnike;
        ratingStar = aratingStar;
        liketrefalse = aliketrefalse;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLiekUnike()
    {
        return liekUnike;
    }

    public void setLiekUnike(String liekUnike)
    {
        this.liekUnike = liekUnike;
    }

    public float getRatingStar()
    {
        return ratingStar;
    }

    public void setRatingStar(float ratingStar)
    {
        this.ratingStar = ratingStar;
    }

    public boolean isLiketrefalse()
    {
        return liketrefalse;
    }

    public void setLiketrefalse(boolean liketrefalse)
    {
        this.liketrefalse = liketrefalse;
    }
}
