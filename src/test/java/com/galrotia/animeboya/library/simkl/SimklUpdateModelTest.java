/*
 * Checks how SimklUpdateModel serializes with Gson and builds its separate rating and history
 * bodies. The helper builds one show with a fixed title and year. The tests show that an unset
 * status, a simkl id of -1 and a mal id of 0 are left out. Rating and episode never appear in the
 * add body, and a zero rating or episode yields no body at all.
 */
package com.galrotia.animeboya.library.simkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;

public class SimklUpdateModelTest {

    /**
     * to is set only when non-null, so passing null leaves the status unset in the output.
     */
    private static SimklUpdateModel model(String to, int simklId, int malId, int rating, int episode) {
        SimklUpdateModel.Model show = new SimklUpdateModel.Model();
        show.setTitle("Mushi");
        show.setYear("2019");
        if (to != null)
            show.setTo(to);
        show.setRating(rating);
        show.setEpisode(episode);
        ArrayList<SimklUpdateModel.Id> ids = new ArrayList<>();
        SimklUpdateModel.Id id = new SimklUpdateModel.Id(simklId);
        id.setMal(malId);
        ids.add(id);
        show.setIds(ids);
        SimklUpdateModel model = new SimklUpdateModel();
        model.setShow(show);
        return model;
    }

    @Test
    public void anAddIsOneShowWithItsStatusAndAnIdsObject() {
        assertEquals("{\"shows\":[{\"to\":\"watching\",\"title\":\"Mushi\",\"year\":\"2019\",\"ids\":{\"simkl\":5,\"mal\":7}}]}",
                new Gson().toJson(model("watching", 5, 7, 8, 3)));
    }

    @Test
    public void unlinkedIdsAndAMissingStatusAreLeftOut() {
        assertEquals("{\"shows\":[{\"title\":\"Mushi\",\"year\":\"2019\",\"ids\":{\"mal\":7}}]}",
                new Gson().toJson(model(null, -1, 7, 0, 0)));
    }

    @Test
    public void ratingAndWatchedEpisodesGoToTheirOwnBodies() {
        SimklUpdateModel model = model("completed", 5, 0, 9, 3);

        assertEquals("{\"shows\":[{\"title\":\"Mushi\",\"year\":\"2019\",\"ids\":{\"simkl\":5},\"rating\":9}]}",
                model.getRatingsBody().toString());
        // An episode count of 3 becomes the list 1, 2, 3, each as its own number object.
        assertEquals("{\"shows\":[{\"title\":\"Mushi\",\"year\":\"2019\",\"ids\":{\"simkl\":5},"
                        + "\"episodes\":[{\"number\":1},{\"number\":2},{\"number\":3}]}]}",
                model.getHistoryBody().toString());
        // With rating and episode both 0, neither body is built and both getters return null.
        assertNull(model("completed", 5, 0, 0, 0).getRatingsBody());
        assertNull(model("completed", 5, 0, 0, 0).getHistoryBody());
    }
}
