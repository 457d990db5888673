package com.brilavo.smartphonepos.service;

/**
 * Runs SubmitService.uploadPic on its own thread, always with the file extension jpg.
 */
class UploadThread extends Thread {

    final SubmitService service;

    UploadThread(SubmitService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.uploadPic(service.uploadType, service.imageData, "jpg");
    }

}
