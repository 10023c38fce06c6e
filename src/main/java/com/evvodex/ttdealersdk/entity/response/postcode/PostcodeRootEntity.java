package com.evvodex.ttdealersdk.entity.response.postcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson target for assets/Postcode.json:
 * {"state":[{"id":"14","name":"W.P. KUALA LUMPUR"},...],
 *  "postcode":[{"postcode":"50450","city":"KUALA LUMPUR","state_id":"14"},...]}.
 * Call setup() after parsing.
 */
public class PostcodeRootEntity {
    private List<State> state;
    private PostcodeEntity[] postcode;

    private transient List<String> stateID;
    private transient List<String> stateName;

    /**
     * Builds the parallel stateID/stateName lists (same index, same state) and fills in each
     * postcode entry's state name.
     */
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
                int index = stateID.indexOf(entity.getStateId());
                entity.setState(index >= 0 ? stateName.get(index) : null);
            }
        }
    }

    /** All postcode entries, in file order. */
    public List<PostcodeEntity> getData() {
        return Arrays.asList(postcode);
    }

    /** All postcode entries, in file order. */
    public PostcodeEntity[] getPostcodes() {
        return postcode;
    }

    public List<String> getStateID() {
        return stateID;
    }

    public List<String> getStateName() {
        return stateName;
    }

    /** One entry of the "state" array. */
    static class State {
        String id;
        String name;
    }
}
