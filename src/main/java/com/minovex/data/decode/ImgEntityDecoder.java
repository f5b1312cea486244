/*
 * Converts a stored ImgEntity into a PictureDetail and checks whether a picture holds the data
 * needed to colour it. decode copies the plain fields and maps the type strings to numeric codes.
 * It parses the first plan and the center text and collects the category ids. It then reads saved
 * progress from the database under the same id, so it does blocking I/O on the caller's thread.
 * isDataComplete tests a PictureBase for a non-empty center and plan, the two fields decode leaves
 * unset when parsing fails.
 */
package com.minovex.data.decode;

import com.debug.log.Logger;
import com.minovex.fill.model.PictureBase;
import com.minovex.fill.model.PictureDetail;
import com.minovex.codec.parse.ColorGroupParser;
import com.minovex.codec.parse.ColorRegionParser;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.PairEntity;
import com.minovex.library.base.GsonUtil;

import java.util.List;

public class ImgEntityDecoder {

    public static PictureDetail decode(ImgEntity entity) {
        PictureDetail picture = new PictureDetail();
        picture.setPdf(entity.getPdf());
        picture.setId(entity.getId());
        picture.setRegion(entity.getRegion());
        picture.setOrigin(entity.getPng());

        // color type: 1 normal, 2 colored, -1 unknown
        if (entity.getType() == null || entity.getType().equals("normal")) {
            picture.setColorType(1);
        } else if (entity.getType().equals("colored")) {
            picture.setColorType(2);
        } else {
            // Matching is case-sensitive, so a value such as "Colored" or "NORMAL" ends up here
            // with -1.
            Logger.d("ImgEntityDecoder", "UNKNOWN color type " + entity.getType());
            picture.setColorType(-1);
        }

        // size type: 1 phone, 2 wallpaper, -1 unknown
        if (entity.getSizeType() == null) {
            // A missing size type counts as phone size, the same as "normal".
            picture.setSizeType(1);
        } else if (entity.getSizeType().equals("normal")) {
            picture.setSizeType(1);
        } else if (entity.getSizeType().equals("wallpaper")) {
            picture.setSizeType(2);
        } else {
            picture.setSizeType(-1);
            Logger.d("ImgEntityDecoder", "UNKNOWN size type " + entity.getSizeType());
        }

        try {
            final String[] plan = entity.getPlans();
            // Without plans, plan and center stay unset.
            if (plan != null) {
                // Only the first plan string is parsed. An empty plans array throws here and is
                // caught below, so plan and center stay unset, as with a null array.
                picture.setPlan(ColorGroupParser.parseColorGroups(plan[0]));
                picture.setCenter(ColorRegionParser.parseRegions(entity.getCenter()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] colored = entity.getColoredImgUrls();
        if (colored != null && colored.length > 0) {
            picture.setColored(colored[0]);
        }

        ImageUrlResizer.resizeEntityUrls(entity);

        ImgEntity.BelongingCategory[] belong = entity.getBelongingCategories();
        if (belong == null) {
            // A null category list is passed on as null, not as an empty array.
            picture.setCategoryIds((String[]) null);
        } else {
            // Maps each category to its id in the same order; an empty array gives an empty id
            // array.
            int size = belong.length;
            String[] temp = new String[size];
            for (int i = 0; i < size; i++) {
                temp[i] = belong[i].getId();
            }
            picture.setCategoryIds(temp);
        }

        // Only the first stored row is used, and its value must be a JSON int array such as
        // "[3,0,5]".
        List<PairEntity> pair = ColorImageRepository.getInstance().getDatabase().pairDao().getById(entity.getId());
        if (pair != null && pair.size() > 0) {
            String json = pair.get(0).getValue();
            try {
                int[] progress = GsonUtil.fromJson(json, int[].class);
                picture.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return picture;
    }

    /**
     * Returns true only when center has at least one entry and plan at least one element.
     */
    public static boolean isDataComplete(PictureBase pictureDetail) {
        if (pictureDetail.getCenter() == null || pictureDetail.getCenter().size() <= 0)
            return false;

        if (pictureDetail.getPlan() == null || pictureDetail.getPlan().length <= 0)
            return false;

        return true;
    }
}
