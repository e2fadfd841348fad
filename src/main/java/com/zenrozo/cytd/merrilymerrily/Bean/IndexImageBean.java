package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * One advert of the home banner: the image URL.
 */
public class IndexImageBean {
    private String image;

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
