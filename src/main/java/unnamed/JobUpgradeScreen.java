/*
 * Lets the player pick a party member and a target job, then upgrades that member's character. An
 * upgrade needs three things: the job must match the member, the member's level must be at least
 * 30, and the member must not have been upgraded already. The constructor copies the party into
 * members, sorted by defaultCharacterId. onTick then runs two states: 0 chooses a member in the
 * left frame, and 1 chooses a job in the right frame. Confirming a valid pair opens a yes/no
 * DialogBox. onSignal receives the answer, charges 2000 gold, returns equipped items to the item
 * manager and switches the character to the advanced id.
 */
package unnamed;

public final class JobUpgradeScreen extends Dialog {

    private ItemList party=GameManager.party.members;
    /**
     * The array is sized from the party once, at construction, so it holds the party as it was
     * when this screen was built.
     */
    private Unit[] members=new Unit[party.size];

    /**
     * Three job names. Their indices 0 to 2 are compared with defaultCharacterId, and each index
     * plus 3 gives the advanced character id.
     */
    private String[] jobNames = {
        "狂战士",
        "神射手",
        "魔导师"
    };

    private int menuX,menuY;
    private int selectedMember,selectedJob;

    public JobUpgradeScreen(int xPos,int yPos) {
        menuX = xPos;
        menuY = yPos;
        sortMembers();
    }

    /**
     * Copies the party into members and bubble-sorts them by ascending defaultCharacterId, so row
     * i lists members in base-job order; e.g. ids 2,0,1 end up as 0,1,2. The extra j<length-i-1
     * test keeps j+1 inside the array.
     */
    public void sortMembers(){
        for(int i=0;i<party.size;i++){
            members[i]=   (Unit)party.get(i);
        }

        for (int i = 0; i < members.length;i++){
            for (int j = 0; j < members.length-i;j++){
                if(j<members.length-i-1){
                    if(members[j].defaultCharacterId>members[j+1].defaultCharacterId){
                        Unit p=members[j];
                        members[j]=members[j+1];
                        members[j+1]=p;
                    }
                }
            }
        }
    }

    /**
     * 0 means the member list has focus and 1 means the job list has focus; drawing highlights
     * only the list that matches the current state.
     */
    private int state = 0;

    public void onTick() {
        switch(state) {
            case 0:
                if(Input.isPressed(8192)){
                    close();
                }else if(Input.isPressed(1280)){
                    selectedMember = GameUtil.stepIndex(selectedMember,members.length,0);
                } else if (Input.isPressed(2560)){
                    selectedMember = GameUtil.stepIndex(selectedMember,members.length,1);
                }else if(Input.isPressed(20480)){
                    state = 1;
                }
                break;
            case 1:
                // Backing out of the job list also resets both selections to the first row.
                if(Input.isPressed(8192)){
                    state = 0;
                    selectedJob = 0;
                    selectedMember = 0;
                } else if(Input.isPressed(1280)){
                    selectedJob = GameUtil.stepIndex(selectedJob,3,0);
                } else if (Input.isPressed(2560)){
                    selectedJob = GameUtil.stepIndex(selectedJob,3,1);
                }else if(Input.isPressed(20480)){
                    

                    // The chosen job index must equal the member's defaultCharacterId; e.g. a
                    // member with defaultCharacterId 1 only accepts job row 1.
                    if(members[selectedMember].defaultCharacterId==selectedJob){
                        if(members[selectedMember].stats.getStat("level")<30){
                            GameManager.showMessage(this, "等级不够");
                        }else{
                            // A characterId above 2 marks a member already switched to an advanced
                            // id (3 to 5), so the upgrade is refused and focus returns to member
                            // selection.
                            if(members[selectedMember].characterId>2)
                            {
                                GameManager.showMessage(this, "已经进阶过了");
                                state = 0;
                                selectedMember = 0;
                                selectedJob = 0;
                            }else{
                                 // The answer arrives later in onSignal, which reads
                                 // selectedMember and selectedJob, so both must keep their values
                                 // until then.
                                 DialogBox di = new DialogBox(this, "是否转职?需要花费2000金币!", new String[]{"转职", "不转"});
                                di.open(this, false);
                            }                        
                        }

                    }else{
                        GameManager.showMessage(this, "不是同一职业，不能进阶");
                    }
                }
                break;
        }
    }

    public void drawTo(TranslatedCanvas g) {
        // The job frame sits at menuX, and the member frame is placed its own width plus 5 pixels
        // to the left. Both frames are twice the width of the first job name and four font lines
        // tall; e.g. a 36-pixel name gives 72-pixel frames, with the member frame starting at
        // menuX-77.
        PanelDraw.drawFrameBlack(g, menuX, menuY, GameUtil.defaultFont.stringWidth(jobNames[0])*2 , GameUtil.defaultFont.getHeight()*4);
        PanelDraw.drawFrameBlack(g, menuX-GameUtil.defaultFont.stringWidth(jobNames[0])*2-5, menuY, GameUtil.defaultFont.stringWidth(jobNames[0])*2 , GameUtil.defaultFont.getHeight()*4);
        renderJobs(g);
        renderMembers(g);
    }

    public void renderJobs(TranslatedCanvas g){
        for(int i = 0; i < jobNames.length; i++) {

            // The red bar marks the selected job only while the job list has focus; rows are one
            // font height apart, starting 2 pixels below menuY.
            if( i == selectedJob && state == 1) {
                g.setColor(0xff0000);
                g.fillRect(menuX, menuY+ 2 + i * GameUtil.defaultFont.getHeight(), GameUtil.defaultFont.stringWidth(jobNames[0])*2, GameUtil.defaultFont.getHeight());
            }

            g.setColor(0xffffff);
            g.drawString(
                jobNames[i],
                menuX + 2,
                menuY + 2 + i * GameUtil.defaultFont.getHeight(),
                0);
        }
    }

    private void renderMembers(TranslatedCanvas g) {
        for(int i = 0; i < members.length; i++) {
            String str = members[i].getNameText();
            if(i == selectedMember && state == 0) {
                g.setColor(0xff0000);
                g.fillRect(menuX-GameUtil.defaultFont.stringWidth(jobNames[0])*2-5, menuY+ 2 + i * GameUtil.defaultFont.getHeight(), GameUtil.defaultFont.stringWidth(jobNames[0])*2, GameUtil.defaultFont.getHeight());
            }
            g.setColor(0xffffff);
            g.drawString(str, menuX-GameUtil.defaultFont.stringWidth(jobNames[0])*2-5, menuY+ 2 + i * GameUtil.defaultFont.getHeight(), 0);
        }
    }
    
    /**
     * Code 6 carries the dialog answer. Param 0 performs the upgrade, and any other param leaves
     * everything unchanged.
     */
    public void onSignal(byte code, int param) {
        switch(code) {
            case 6:
                switch(param){
                    case 0:{
                        if(GameData.gold<2000){
                            GameManager.showMessage(this,"金币不足");
                        }else{

                            // Items from every slot except the last are handed back to the shared
                            // item manager before the character changes, which is why the message
                            // tells the player to re-equip.
                            Slot[] slots= members[selectedMember].stats.slots;
                            for(int i=0;i<slots.length-1;i++){
                                if(slots[i].item!=null){
                                        GameManager.itemManager.addItem(slots[i].item);
                                }                              
                            }
                            // The advanced id is the job index plus 3; e.g. job 2 becomes
                            // character 5. This is also what makes the characterId>2 test in
                            // onTick refuse a second upgrade.
                            members[selectedMember].changeCharacter(selectedJob+3);
                            GameManager.showMessage(this,"进阶成功,请重新穿戴装备");
                            GameData.gold=GameData.gold-2000;
                            // Keeps the stored gold from going below zero after the charge.
                            if(GameData.gold<0){
                                GameData.gold=0;
                            }
                            state = 0;
                            selectedMember = 0;
                            selectedJob = 0;
                        }


                        break;
                    }
                }
        }
    }

}
