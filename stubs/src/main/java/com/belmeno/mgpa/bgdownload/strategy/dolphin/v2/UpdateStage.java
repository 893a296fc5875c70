// Stand-in for the Dolphin update library's stage constants (UpdateStage), in the package the
// v2 core names them from. The core compares their ordinals with the stage numbers the library
// reports; the real numbering is the library's.
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v2;

public enum UpdateStage {
    kDownloadPD,
    kResourceUpdate,
    kSubpatchUpdate,
    kPreDownload
}
