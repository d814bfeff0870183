/*
 * Paged list request with sort, page, ID and parent fields. The constructor seeds Condition with a
 * DATAHUB entry set to true, so instances start with that condition, including those of the
 * subclasses.
 */
package com.lordalio.datahub.datamodel;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ListRequestData {

    public String SortExpression;
    public Integer PageSize;
    public Integer PageIndex;
    public Map<String, Object> Condition;
    public String[] ChildMembers;
    public Integer ID;
    public Integer ParentID;
    public String ServiceAction;
    public Integer Offset;

    public ListRequestData(){
        Condition= new ArrayMap<>();
        Condition.put("DATAHUB",true);
    }

}
