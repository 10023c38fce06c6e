/*
 * Root of the postcode JSON: a state list and a postcode array. setup() must run after parsing. It
 * builds parallel id and name lists, where index i in both comes from the same state, and gives
 * each postcode its state name. Before setup both getters return null.
 */
package com.evvodex.ttdealersdk.entity.response.postcode;

import java.util.*;

public class PostcodeRootEntity {
    private List<State> state;
    private PostcodeEntity[] postcode;
    private transient List<String> stateID, stateName;

    public void setup() {
        stateID = new ArrayList<>();
        stateName = new ArrayList<>();
        if (state != null) {
            for (State s : state) {
                stateID.add(s.id);
                stateName.add(s.name);
            }
        }
        if (postcode != null) {
            for (PostcodeEntity entity : postcode) {
                // A linear indexOf for each postcode. An unknown or null id gives -1 and so a null
                // state name; with duplicate ids the first match wins.
                int index = stateID.indexOf(entity.getStateId());
                entity.setState(index >= 0 ? stateName.get(index) : null);
            }
        }
    }

    public PostcodeEntity[] getPostcodes() { return postcode; }
    public List<String> getStateID() { return stateID; }
    public List<String> getStateName() { return stateName; }

    static class State {
        String id;
        String name;
    }
}
