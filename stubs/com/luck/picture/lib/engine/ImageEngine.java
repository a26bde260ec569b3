// Stand-in (stubs/) for the PictureSelector gallery, which no registry serves: the gallery's image
// loader. The stand-in shows no thumbnails, so nothing of it is called.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
