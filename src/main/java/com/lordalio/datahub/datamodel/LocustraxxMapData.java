/*
 * Serializable pairing of a list of Locustraxx readings with an int Position.
 */
package com.lordalio.datahub.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class LocustraxxMapData implements Serializable {

    public ArrayList<LocustraxxResultData> ChartDataList;
    public int Position;
}
