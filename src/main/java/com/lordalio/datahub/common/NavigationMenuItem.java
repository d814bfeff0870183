/*
 * Holder for one menu entry, with an id, a name, an ActionType and an untyped parameter; the
 * constructor assigns all four public fields.
 */
package com.lordalio.datahub.common;

public class NavigationMenuItem {
    public int _id;
    public String _name;
    public ActionType _action;
    public Object _actionParameter;

    public NavigationMenuItem(int id, String name, ActionType action, Object parameter){
        _id = id;
        _name = name;
        _action = action;
        _actionParameter = parameter;
    }
}
