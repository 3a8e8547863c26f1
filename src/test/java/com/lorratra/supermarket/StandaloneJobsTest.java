/*
 * Robolectric tests for screens and helpers that need no session: the order-status stepper, the
 * place search, plain layout screens, the SVG loading chain used with Glide, and
 * SpacesItemDecoration's grid offsets. Each test builds its activity or object directly and checks
 * its output: adapter contents, view text, layer types or Rect offsets. The SVG test pushes one
 * image through decode, transcode and layer setting in the order Glide would call them. The grid
 * test lays out a real RecyclerView so that item views exist at known positions before offsets are
 * asked for.
 */
package com.lorratra.supermarket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.caverock.androidsvg.SVG;
import com.liefery.android.vertical_stepper_view.VerticalStepperAdapter;
import com.liefery.android.vertical_stepper_view.VerticalStepperView;
import com.lorratra.supermarket.Activities.NotificationPgae;
import com.lorratra.supermarket.Activities.OrderStatus;
import com.lorratra.supermarket.Activities.SearchPlaces;
import com.lorratra.supermarket.Activities.ViewPager;
import com.lorratra.supermarket.Models.SpacesItemDecoration;
import com.lorratra.supermarket.WebServices.SvgDecoder;
import com.lorratra.supermarket.WebServices.SvgDrawableTranscoder;
import com.lorratra.supermarket.WebServices.SvgSoftwareLayerSetter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** J21 order steps, J22 place search, J23 plain screens, J24 SVG images, and the grid spacing rule. */
public class StandaloneJobsTest extends StoreApp {

    @Test
    public void j21_orderStepsShowFiveStepsThreeDone() {
        Activity activity = Robolectric.buildActivity(OrderStatus.class).setup().get();
        VerticalStepperView steps = activity.findViewById(R.id.stepper_list);
        // The stepper's adapter holds the step data, so titles, summaries and editability are read
        // from it and not from views.
        VerticalStepperAdapter adapter = (VerticalStepperAdapter) steps.getAdapter();
        assertEquals(5, adapter.getCount());
        assertEquals("Order Placed", adapter.getTitle(0).toString());
        assertEquals("07-11-2020", adapter.getSummary(0).toString());
        // A step that is not editable counts as done, so three of the five steps must be locked.
        int done = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            done += adapter.isEditable(i) ? 0 : 1;
        }
        assertEquals(3, done);
    }

    @Test
    public void j22_pickedPlaceShowsItsNameAndAddress() {
        Activity activity = Robolectric.buildActivity(SearchPlaces.class).setup().get();
        // The place picker is a fragment, and its query field and search button are found by view
        // tag inside the fragment's view.
        View picker = ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        ((TextView) picker.findViewWithTag("place_query")).setText("Kochi");
        picker.findViewWithTag("place_search").performClick();
        // The expected name is the query written twice in a row.
        assertEquals("KochiKochi", text(activity.getWindow().getDecorView(), R.id.placeName));
    }

    @Test
    public void j23_plainScreensOpenTheirLayouts() {
        // Each screen passes if setup inflated exactly one root view into the content frame. The
        // class's simple name is the failure message, so a failure names the screen.
        for (Class<? extends Activity> screen : java.util.List.of(NotificationPgae.class, ViewPager.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertEquals(screen.getSimpleName(), 1, content.getChildCount());
        }
    }

    @Test
    public void j24_svgDecodesRendersAndSetsTheLayerThroughGlidesMethods() throws Exception {
        // A 40 by 20 SVG, so the width can be checked after each stage.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"red\"/></svg>";
        InputStream stream = new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8));
        SvgDecoder decoder = new SvgDecoder();
        assertTrue(decoder.handles(stream, new Options()));
        // The decoded document keeps the SVG's own width of 40.
        Resource<SVG> decoded = decoder.decode(stream, 40, 20, new Options());
        assertEquals(40f, decoded.get().getDocumentWidth(), 0.01f);

        // The transcoder draws the SVG into a Picture, whose width must still be 40 pixels.
        Resource<PictureDrawable> drawn = new SvgDrawableTranscoder().transcode(decoded, new Options());
        assertEquals(40, drawn.get().getPicture().getWidth());

        Activity activity = Robolectric.buildActivity(NotificationPgae.class).setup().get();
        ImageView view = new ImageView(activity);
        // ImageViewTarget is abstract, so this subclass only puts the drawable on the view.
        ImageViewTarget<PictureDrawable> target = new ImageViewTarget<PictureDrawable>(view) {
            @Override
            protected void setResource(PictureDrawable resource) {
                view.setImageDrawable(resource);
            }
        };
        SvgSoftwareLayerSetter<String> layer = new SvgSoftwareLayerSetter<>();
        // A ready SVG switches the view to a software layer. A failed load puts it back to no
        // layer, so the same view can later take other images.
        layer.onResourceReady(drawn.get(), "logo.svg", target, DataSource.REMOTE, true);
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        layer.onLoadFailed(null, "logo.svg", target, true);
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
    }

    @Test
    public void gridSpacingSharesEachGapAndEdgesAcrossColumns() {
        Activity activity = Robolectric.buildActivity(NotificationPgae.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        // Three columns, and seven items make three rows, so positions 0 to 3 cover a whole first
        // row plus the start of the second.
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        // Measure and layout at 900 by 2000 pixels create the item views. Without them
        // findViewByPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 2000);

        // Rows hold {left, right, top, bottom} for positions 0 to 3 with a 30 pixel gap. With
        // edges, left and right add up to 40 in each column: 30+10, 20+20, 10+30. Only the first
        // row gets a top. Position 3 starts row two with top 0.
        int[][] withEdge = {{30, 10, 30, 30}, {20, 20, 30, 30}, {10, 30, 30, 30}, {30, 10, 0, 30}};
        // Without edges each column's left and right add up to 20: 0+20, 10+10, 20+0. Only rows
        // after the first get a top of 30, and no item gets a bottom.
        int[][] noEdge = {{0, 20, 0, 0}, {10, 10, 0, 0}, {20, 0, 0, 0}, {0, 20, 30, 0}};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(withEdge[i], offsets(new SpacesItemDecoration(3, 30, true, 0), grid, i));
            assertArrayEquals(noEdge[i], offsets(new SpacesItemDecoration(3, 30, false, 0), grid, i));
        }
        // The header row gets no offsets, and the next item starts the first column.
        assertArrayEquals(new int[]{0, 0, 0, 0}, offsets(new SpacesItemDecoration(3, 30, true, 1), grid, 0));
        // With one header, position 1 must get the same offsets as position 0 does with no header.
        assertArrayEquals(withEdge[0], offsets(new SpacesItemDecoration(3, 30, true, 1), grid, 1));
    }

    private static int[] offsets(SpacesItemDecoration decoration, RecyclerView grid, int position) {
        Rect rect = new Rect();
        // A fresh RecyclerView.State is passed, since these tests need no layout state from the
        // view.
        decoration.getItemOffsets(rect, grid.getLayoutManager().findViewByPosition(position), grid, new RecyclerView.State());
        return new int[]{rect.left, rect.right, rect.top, rect.bottom};
    }
}
