/*
 * Tracks a print job that is spread over several network printers. A connected printer starts its
 * own DeskPrintTask thread. A failed printer is flagged in socketDone and then counted as finished
 * like any other. Once as many finishes have arrived as there are printers, the failures are
 * written into resultModel and posted as JSON to uiHandler. pendingCount is shared state on the
 * owner: it first counts finishes and is then reused to count failures.
 */
package com.brilavo.smartphonepos.print2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.wifiprinter.OrderDeskData;
import com.brilavo.smartphonepos.wifiprinter.WifiPrinterData;

class PrintCountHandler extends Handler {
    final PrintController owner;

    PrintCountHandler(PrintController controller) {
        this.owner=controller;
    }

    @Override
    public void handleMessage(Message msg){
        switch (msg.what){
            case 4:// printer connected: print its share of the order
                new Thread(new DeskPrintTask(this.owner, msg.arg1)).start();
                break;
            case 6:// mark the printer as failed and count it as finished
                // arg1 is the printer's index in socketDone, and only entries that are false are
                // reported as failed in the 18 case.
                this.owner.socketDone[msg.arg1] = false;
                if(msg.obj!=null)
                    Toast.makeText(this.owner.activity,msg.obj.toString(),3000).show();
                // The failed printer is still counted as finished, by sending an 18 message
                // through the owner's socketHandler with its index in both arg1 and arg2.
                owner.socketHandler.sendMessage(owner.socketHandler.obtainMessage(18,msg.arg1,msg.arg1));
                break;
            case 18:// once every printer has finished, report the failed ones
                this.owner.pendingCount++;
                StringBuffer sb;
                if(this.owner.orderType==1){
                    // With three desks, the first two 18 messages return here. The third passes,
                    // resets pendingCount to zero and reuses it as the failure count.
                    if(this.owner.pendingCount<this.owner.orderModel.getDeskList().size()){
                        return;
                    }
                    this.owner.pendingCount=0;
                    sb = new StringBuffer("");
                    for(int i=0;i<this.owner.socketDone.length;i++){
                        if(!this.owner.socketDone[i]){
                            this.owner.pendingCount++;
                            // A desk whose print list is null or empty has no IP to name, so a
                            // generic line is appended instead, without a trailing newline.
                            if(((OrderDeskData) this.owner.orderModel.getDeskList().get(i)).getPrintList()!=null&&((OrderDeskData) this.owner.orderModel.getDeskList().get(i)).getPrintList().size()>0) {
                                sb.append(((WifiPrinterData) ((OrderDeskData) this.owner.orderModel.getDeskList().get(i)).getPrintList().get(0)).getIp() + "配置出问题，未能打印"+"\n");
                            }else{
                                sb.append("打印机配置异常");
                            }
                        }
                    }
                    // resultModel is only changed when at least one printer failed; otherwise it
                    // is sent as it stands.
                    if(this.owner.pendingCount>0){
                        this.owner.resultModel.setRet(1);
                        this.owner.resultModel.setMsg(sb.toString());
                    }
                    // obj is resultModel serialized by Gson, and arg1 carries 18, the what of this
                    // message.
                    this.owner.uiHandler.sendMessage(this.owner.uiHandler.obtainMessage(4368,msg.what,0, AppData.gson.toJson(this.owner.resultModel)));
                }else if(this.owner.orderType==2){
                    if(this.owner.pendingCount<this.owner.orderMealModel.getPrintList().size()){
                        return;
                    }
                    this.owner.pendingCount=0;
                    sb = new StringBuffer("");
                    for(int i=0;i<this.owner.socketDone.length;i++){
                        if(!this.owner.socketDone[i]){
                            this.owner.pendingCount++;
                            sb.append(((WifiPrinterData) this.owner.orderMealModel.getPrintList().get(i)).getIp()+"配置出问题，未能打印"+"\n");
                        }
                    }
                    if(this.owner.pendingCount>0){
                        this.owner.resultModel.setRet(1);
                        this.owner.resultModel.setMsg(sb.toString());
                    }
                    this.owner.uiHandler.sendMessage(this.owner.uiHandler.obtainMessage(4368,msg.what,0, AppData.gson.toJson(this.owner.resultModel)));
                }
                break;
        }
    }
}
