/*
 * Describes a handler bean bound to an entity lifecycle event and defines the fifteen event names
 * that such handlers may use. isEventIgnoreCase checks a configured key against that fixed set
 * without regard to case.
 */
package jmms.core.model;

import java.util.Set;

import leap.lang.New;

public class MetaEntityOnEvent extends MetaBean {

    public static final String PRE_CREATE         = "preCreate";
    public static final String PRE_CREATE_TRANS   = "preCreateTrans";
    public static final String POST_CREATE        = "postCreate";
    public static final String POST_CREATE_TRANS  = "postCreateTrans";

    public static final String PRE_UPDATE         = "preUpdate";
    public static final String PRE_UPDATE_TRANS   = "preUpdateTrans";
    public static final String POST_UPDATE        = "postUpdate";
    public static final String POST_UPDATE_TRANS  = "postUpdateTrans";

    public static final String PRE_DELETE         = "preDelete";
    public static final String PRE_DELETE_TRANS   = "preDeleteTrans";
    public static final String POST_DELETE        = "postDelete";
    public static final String POST_DELETE_TRANS  = "postDeleteTrans";

    public static final String POST_LOAD          = "postLoad";

    public static final String POST_FIND          = "postFind";
    public static final String POST_QUERY         = "postQuery";

    /**
     * A new event constant must also be added here, or isEventIgnoreCase will not recognize it.
     */
    private static final Set<String> ALL_EVENTS = New.hashSet(
            PRE_CREATE      ,
            PRE_CREATE_TRANS,
            POST_CREATE     ,
            POST_CREATE_TRANS,
            PRE_UPDATE      ,
            PRE_UPDATE_TRANS,
            POST_UPDATE     ,
            POST_UPDATE_TRANS,
            PRE_DELETE      ,
            PRE_DELETE_TRANS,
            POST_DELETE     ,
            POST_DELETE_TRANS,
            POST_LOAD       ,
            POST_FIND       ,
            POST_QUERY
    );

    /**
     * Does a linear scan that compares without case, so "PRECREATE" matches; null matches nothing
     * and returns false.
     */
    public static boolean isEventIgnoreCase(String s) {
        return ALL_EVENTS.stream().anyMatch(e -> e.equalsIgnoreCase(s));
    }

}
