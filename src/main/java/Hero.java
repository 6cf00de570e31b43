import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero {

    public static final byte STATE_PLAYING = 0; 
    public static final byte STATE_DEAD = 1;
    public static final byte STATE_SUBSTAGE_PASSED = 2; 
    public static final byte STATE_ENEMIES_CLEARED = 3; 


    public static final byte ACTION_NONE = -1;

    public static final byte ACTION_WALK = 0; 
    public static final byte ACTION_RUN = 1; 
    public static final byte ACTION_JUMP = 2;      
    public static final byte ACTION_ATTACK_LOW = 3;
    public static final byte ACTION_ATTACK_MID = 4;
    public static final byte ACTION_ATTACK_HIGH = 5;
    public static final byte ACTION_RUN_ATTACK = 6;               
    public static final byte ACTION_JUMP_ATTACK = 7;
    public static final byte ACTION_DIE = 8;
    public static final byte ACTION_HURT = 9;
    public static final byte ACTION_SPECIAL = 10;
    public static final byte ACTION_ARMED_WALK = 11;
    public static final byte ACTION_ARMED_RUN = 12;
    public static final byte ACTION_ARMED_ATTACK = 13;
    public static final byte ACTION_ARMED_RUN_ATTACK = 14;
    public static final byte ACTION_ARMED_JUMP_ATTACK = 15;
    public static final byte ACTION_TURN = 16;
    public static final byte ACTION_CLIMB_UP = 17;
    public static final byte ACTION_CLIMB_DOWN = 18;       
    public static final byte ACTION_ARMED_CLIMB_UP = 19;       
    public static final byte ACTION_ARMED_CLIMB_DOWN = 20;     
    public static final byte ACTION_PICK_UP = 21;          

    public static final byte FACING_LEFT = 0;
    public static final byte FACING_RIGHT = 1;

    public int baseY;
    public int posX;
    public int posY;
    public byte blockState;
    public byte action;
    public byte energy;
    public byte maxEnergy;
    public byte facing;
    public byte frameIndex;
    public boolean armed = false;
    public boolean hitPending;
    public boolean animationDone;
    public byte lives;

    public byte drawOffsetX;
    public byte drawOffsetY;
    public byte hitWidth;
    public byte hitHeight;
    public byte hitOffsetX;
    public byte hitOffsetY;
    public byte imageIndex;

    public byte swordOffsetX;
    public byte swordOffsetY;
    public byte swordIndex;
    public byte swordImageIndex;
    public byte swordDrawX;
    public byte swordDrawY;
    public byte swordWidth;
    public byte swordHeight;
    public byte swordPivotX;
    public byte swordPivotY;

    private byte frameCount;
    private byte frameCursor;
    private byte[] frameIds;
    private byte[] frameDx;
    private byte[] frameDy;

    /**
     * Indices 0 to 6 are right-facing images and 7 to 13 their left-facing mirrors; swordImages
     * likewise 0 and 1, then 2 and 3. heroFrameTable rows have 7, 9 or 10 values: 9 gives a sword
     * position only, and a sword is drawn only from 10-value rows.
     */
    public static Image[] heroImages = new Image[14];
    public static Image[] swordImages = new Image[4];


    //  image frame[0]:x,  frame[1]:y,  frame[2]:w, frame[3]:h, frame[4]:pivot X, frame[5]:pivot Y, frame[6]:image index (+7 when facing left), [7]:sword posX, [8]:sword posY, [9]:sword frame index
    public static final byte[][] heroFrameTable = {
        {46,62,34,57, 17,26,  4, 11,26, 0},
        {0,0,32,62,   23,35, 0},
        {32,0,39,62,  18,36, 0},
        {71,0,29,62,  19,34, 0},
        {0,62,31,62,  19,33, 0},
        {32,62,41,62, 22,34, 0},
        {73,62,36,62, 20,34, 0},
        {0,0,34,60,   18,34, 1},
        {34,4,60,56,  27,33, 1},
        {94,0,36,60,  20,33, 1},
        {0,60,33,60,  18,31, 1},
        {34,61,53,59, 24,33, 1},
        {94,60,32,62, 19,34, 1},
        {0,0,28,62,   17,33, 2,  26,25, 0},
        {28,0,39,62,  18,32, 2,  30,26, 0},
        {67,0,29,62,  19,33, 2,  27,25, 0},
        {0,62,27,62,  14,34, 2,  25,26, 0},
        {27,62,37,62, 18,34, 2,  29,26, 0},
        {67,62,33,62, 17,33, 2,  28,25, 0},
        {0,0,34,60,   18,33, 3,  33,24, 0},
        {34,4,60,56,  27,34, 3,  41,25, 0},
        {94,0,36,60,  20,34, 3,  35,25, 0},
        {0,62,34,60,  20,31, 3,  33,23, 0},
        {34,63,53,59, 25,34, 3,  36,24, 0},
        {87,60,34,62, 21,36, 3,  31,24, 0},
        {0,62,46,56,  21,24,  4, 42,11},
        {80,62,49,56, 22,25,  4, 46,11},
        {92,0,41,62,  18,25,  4,  5,20, 0},
        {44,6,48,53,  18,25,  4, 44,22},
        {0,0,44,59,   18,26,  4, 43, 7, 4},
        {0,0,37,69,   22,38,  5,  2,1, 5},
        {37,13,49,56, 21,25,  5, 48,9, 6},
        {0,69,42,56,  20,24,  5, 40,31, 7},
        {42,69,36,59, 21,27,  5,  0,33, 8},
        {0,0,33,57,   18,27,  6},
        {33,0,68,28 , 32,14,  6},
        {0,57,46,44,  17,21,  6},
        {46,28,39,59, 22,24,  6},
        {0,0,37,69,   22,38,  5,  2,1,  3},
        {37,13,49,56, 21,25,  5, 48,9,  1},
    };

    /**
     * Row index comes from column [9] of heroFrameTable.
     */
    public static final byte[][] swordFrameTable = {
        // image frame[0]:x,  frame[1]:y,  frame[2]:w, frame[3]:h, frame[4]:pivot X, frame[5]:pivot Y, frame[6]:image index (+2 when facing left)
        {0,2,25,23,   2,22,  0},
        {25,1,35,15,  0,10,  0},
        {60,0,33,8,   3,4,   0},
        {25,16,33,12, 32,1,  0},
        {60,8,18,31,  2,0,   0},
        {0,0,39,39,   38,2,   1},
        {39,0,35,42,  0,37,  1},
        {0,42,35,39,  0,16,  1},
        {39,42,35,27, 24,0,  1},
    };

    // animation: [0] frame ids, [1] dx per frame, [2] dy per frame
    private static final byte[][][] animationTable = {
        {{1,2,3,4,5,6}, {5,5,5,5,5,5}, {0,0,0,0,0,0}},
        {{7,8,9,10,11,12}, {7,7,7,7,7,7}, {0,0,0,0,0,0}},
        {{0,27,27,27,27,27,27,27,0}, {0,7,7,7,7,7,7,7,0}, {0,-30,-30,-15,0,15,30,30,0}},
        {{25,25,25,25,0}, {0,0,0,0,0}, {0,0,0,0,0}},
        {{26,26,26,26,0}, {0,0,0,0,0}, {0,0,0,0,0}},
        {{38,38,39,39,0}, {0,0,0,0,0}, {0,0,0,0,0}},
        {{37,26,26,0}, {7,7,7,0}, {0,0,0,0}},
        {{0,27,27,27,28,28,28,28,0}, {0,7,7,7,7,7,7,7,0}, {0,-30,-30,-15,0,15,30,30,0}},
        {{34,34,35,35,35,0}, {-7,-15,-15,-15,-7,0}, {-30,-15,0,15,30,0}},
        {{34,34,0}, {0,0,0}, {0,0,0}},
        {{30,31,32,33,30,31,32,33,0}, {0,0,0,0,0,0,0,0,0}, {0,0,0,0,0,0,0,0,0}},
        {{13,14,15,16,17,18}, {5,5,5,5,5,5}, {0,0,0,0,0,0}},
        {{19,20,21,22,23,24}, {7,7,7,7,7,7}, {0,0,0,0,0,0}},
        {{38,38,39,39,0}, {0,0,0,0,0}, {0,0,0,0,0}},
        {{38,39,39,0}, {7,7,7,0}, {0,0,0,0}},
        {{0,27,27,27,29,29,29,29,0}, {0,7,7,7,7,7,7,7,0}, {0,-30,-30,-15, 0,15,30,30,0}},
        {{0}, {0,}, {0}},
        {{1,2,3,4,5,6}, {0,0,0,0,0,0}, {-5,-5,-5,-5,-5,-5}},
        {{1,2,3,4,5,6}, {0,0,0,0,0,0}, {5,5,5,5,5,5}},
        {{13,14,15,16,17,18}, {0,0,0,0,0,0}, {-5,-5,-5,-5,-5,-5}},
        {{13,14,15,16,17,18}, {0,0,0,0,0,0}, {5,5,5,5,5,5}},
        {{36,36,0}, {0,0,0}, {0,0,0}},
    };

    /**
     * A failed load ends both loops, leaving the remaining images null.
     */
    public static void loadImages() {
        try {
            for(int i = 0; i < 14; i++){
                heroImages[i] = Image.createImage("/hero" + i + ".png");
            }
            
            for(int i = 0; i < 4; i++){
                swordImages[i] = Image.createImage("/sword" + i + ".png");
            }
        }
        catch (Exception ex) {
          
        }
    }

    public void reset(){
        try {
            posX = 40;
            posY = 85;
            // baseY is the rest height that posY snaps back to after each animation.
            baseY = posY;
            blockState = STATE_PLAYING;
            // ACTION_NONE with frameCount 0 makes paint draw row frameIndex as a still frame; after
            // reset that is row 0.
            action = ACTION_NONE;
            maxEnergy = 12;
            energy = maxEnergy;
            facing = FACING_RIGHT;
            hitPending = false;
            animationDone = true;
            frameCount = 0;
            frameCursor = 0;
            frameIndex = 0;
        }
        catch(Exception ex) {
            System.out.println("Hero init() error! " + ex);
        }
    }

    public void performAction(byte newAction){

        // Refused before any energy or state change: walk, run or jump within 20 px of the
        // left edge when facing left, or of the right edge when facing right before the enemies are cleared, and
        // climbs past the top or bottom limit.
        if (((posX - hitOffsetX <= 20) && (newAction == ACTION_WALK || newAction == ACTION_RUN || newAction == ACTION_JUMP) && facing == FACING_LEFT)
                || ((posX-hitOffsetX+hitWidth >= GameCanvas.screenWidth - 20) && (newAction == ACTION_WALK || newAction == ACTION_RUN || newAction == ACTION_JUMP) && (facing == FACING_RIGHT) &&blockState!=STATE_ENEMIES_CLEARED)
                || (posY +5 <= 60 && newAction == ACTION_CLIMB_UP)
                || (posY +5 >= GameCanvas.screenHeight - 30 && newAction == ACTION_CLIMB_DOWN)){
            return;
        }

        // costs one energy unit, refused when energy is at a third or less
        if(newAction == ACTION_SPECIAL){
            // With maxEnergy 12 the limit is 4, so eight specials are allowed from full energy.
            if(energy <= maxEnergy/3) return;
            else energy--;
        }

        action = newAction;

        // Armed attacks all become ACTION_ARMED_ATTACK, which loadAnimation does not remap.
        if((action == ACTION_ATTACK_LOW || action == ACTION_ATTACK_MID || action == ACTION_ATTACK_HIGH) && armed == true){
            action = ACTION_ARMED_ATTACK;
        }

        animationDone = true;
        // ACTION_JUMP_ATTACK keeps the current height and, below, the frame cursor, continuing from where
        // the previous animation stood.
        if(action != ACTION_JUMP_ATTACK) posY = baseY;
        if(action != ACTION_NONE){
            loadAnimation(action);
        }else{
            frameCount = 0;
        }
        if(action != ACTION_JUMP_ATTACK) frameCursor = 0;
        // baseY moves at once, while posY reaches it through six frameDy steps of -5 or +5: 6 × 5
        // = 30, so the animation ends on the new baseY.
        if(action == ACTION_CLIMB_UP) baseY -= 30;
        else if(action == ACTION_CLIMB_DOWN) baseY += 30;
        if(frameCount > 0 && action != ACTION_NONE ){
            animationDone = false;
            // Only these actions clear hitPending; this method never sets it.
            if(action == ACTION_ATTACK_LOW
                    || action == ACTION_ATTACK_MID
                    || action == ACTION_ATTACK_HIGH
                    || action == ACTION_JUMP_ATTACK
                    || action == ACTION_RUN_ATTACK
                    || action == ACTION_SPECIAL
                    || action == ACTION_CLIMB_UP
                    || action == ACTION_CLIMB_DOWN){
                hitPending = false;
            }
        }
        // XOR toggles between 0 and 1. It runs after loadAnimation, so the dx fix-up used the old
        // facing; the ACTION_TURN row has zero dx, so that has no effect.
        if(action == ACTION_TURN) facing = (byte)(facing^1); 
    }

    public void paint(Graphics g) {
        // One frame per call; movement happens in drawHero, so the hero moves only as often as
        // paint is called.
        if (frameCount > 0 && !animationDone) {
            frameIndex = frameIds[frameCursor];
            drawHero(g);
            frameCursor++;
            if(frameCursor >= frameCount){
                // animation completed
                frameCursor = 0;
                // ACTION_RUN repeats unless it is near the edge it is heading toward (posX < 40
                // facing left, posX > screenWidth - 40 facing right before the enemies are cleared); every other
                // action ends here.
                if(action == ACTION_RUN
                        && !((posX < 40) && (facing == FACING_LEFT))
                        && !((posX > GameCanvas.screenWidth - 40) && (facing == FACING_RIGHT) &&blockState!=STATE_ENEMIES_CLEARED)){
                    // stepping away from the edge: the animation repeats
                }else{
                    // Leaves the standing frame 0 for the still draws that follow.
                    if(action == ACTION_RUN) frameIndex = 0;
                    frameCount = 0;
                    animationDone = true;
                }
                // Snaps to the rest height on every wrap, repeating runs included; the jump
                // offsets -30, -30, -15, 0, 15, 30, 30 sum to zero anyway.
                posY = baseY;
            }
        } else {
            drawHero(g);
        }
    }

    /**
     * Отрисовать текущий кадр на экране.
     */
    private void drawHero(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();


        if(frameCount > 0){
            // Uses the cursor before paint increments it, so frame n moves by frameDx[n] before it
            // is drawn.
            posX += frameDx[frameCursor];
            posY += frameDy[frameCursor];
        }

        if (frameIndex >= 0) {
            applyFrame(frameIndex);
            // Restore the saved clip before each clipRect, since clipRect only intersects; the
            // final setClip hands the caller its clip back.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(posX - hitOffsetX, posY - hitOffsetY, hitWidth, hitHeight);
            g.drawImage(heroImages[imageIndex], posX - hitOffsetX - drawOffsetX,
                    posY - hitOffsetY - drawOffsetY, 0);
            // Sword fields from earlier frames stay set on shorter rows, so this length check is
            // what keeps them from being drawn.
            if(armed == true && heroFrameTable[frameIndex].length == 10){
                g.setClip(clipX, clipY, clipW, clipH);
                // The sword rectangle sits at the hero frame's top-left plus the sword offset,
                // minus the sword pivot.
                g.clipRect(posX - hitOffsetX + swordOffsetX - swordPivotX, posY - hitOffsetY + swordOffsetY - swordPivotY, swordWidth, swordHeight);
                g.drawImage(swordImages[swordImageIndex], posX - hitOffsetX + swordOffsetX - swordPivotX - swordDrawX,
                        posY - hitOffsetY + swordOffsetY - swordPivotY - swordDrawY, 0);
            }
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    private void applyFrame(int frameIndex) {
        drawOffsetX = heroFrameTable[frameIndex][0];
        drawOffsetY = heroFrameTable[frameIndex][1];
        hitWidth = heroFrameTable[frameIndex][2];
        hitHeight = heroFrameTable[frameIndex][3];
        hitOffsetX = heroFrameTable[frameIndex][4];
        hitOffsetY = heroFrameTable[frameIndex][5];
        imageIndex = heroFrameTable[frameIndex][6];
        if(heroFrameTable[frameIndex].length >= 9){  // sword position present
            swordOffsetX = heroFrameTable[frameIndex][7];
            swordOffsetY = heroFrameTable[frameIndex][8];
            if(heroFrameTable[frameIndex].length == 10){
                swordIndex = heroFrameTable[frameIndex][9];
                swordDrawX = swordFrameTable[swordIndex][0];
                swordDrawY = swordFrameTable[swordIndex][1];
                swordWidth = swordFrameTable[swordIndex][2];
                swordHeight = swordFrameTable[swordIndex][3];
                swordPivotX = swordFrameTable[swordIndex][4];
                swordPivotY = swordFrameTable[swordIndex][5];
                swordImageIndex = swordFrameTable[swordIndex][6];
            }
        }
        // mirror the frame for the left-facing images
        if (facing == FACING_LEFT) {
            // Mirrors within the right image, whose width is read before imageIndex += 7, so the
            // left-facing image must have the same width. Width W, row 1 (x 0, width 32, pivot
            // 23): read from x W - 32 with pivot 9.
            drawOffsetX = (byte)(heroImages[imageIndex].getWidth() - drawOffsetX - hitWidth);
            hitOffsetX = (byte)(hitWidth-hitOffsetX);
            imageIndex += 7;
            if(heroFrameTable[frameIndex].length >= 9){  // sword position present
                swordOffsetX = (byte)(hitWidth - swordOffsetX);
                if(heroFrameTable[frameIndex].length == 10){
                    // Width comes from the right sword image before += 2; the pivot is mirrored
                    // within the sword frame.
                    swordDrawX = (byte)(swordImages[swordImageIndex].getWidth() - swordDrawX - swordWidth);
                    swordPivotX = (byte)(swordWidth - swordPivotX);
                    swordImageIndex += 2;
                }
            }
        }
    }

    private void loadAnimation(int animationID) {
        if(armed == true){
            // Armed remapping: six actions play other rows, for example ACTION_RUN plays the
            // ACTION_ARMED_RUN row.
            if(animationID == ACTION_RUN) animationID = ACTION_ARMED_RUN;
            else if(animationID == ACTION_WALK) animationID = ACTION_ARMED_WALK;
            else if(animationID == ACTION_JUMP_ATTACK) animationID = ACTION_ARMED_JUMP_ATTACK;
            else if(animationID == ACTION_RUN_ATTACK) animationID = ACTION_ARMED_RUN_ATTACK;
            else if(animationID == ACTION_CLIMB_UP) animationID = ACTION_ARMED_CLIMB_UP;
            else if(animationID == ACTION_CLIMB_DOWN) animationID = ACTION_ARMED_CLIMB_DOWN;
        }

        // animationTable is indexed by the action id after remapping; frame ids index
        // heroFrameTable, and dx and dy are added per frame.
        frameIds = animationTable[animationID][0];
        frameDx = animationTable[animationID][1];
        frameDy = animationTable[animationID][2];
        frameCount = (byte) animationTable[animationID][0].length;

        // adjust direction
        for(int i=0; i<frameCount; i++){
            // frameDx is the shared static row, so signs are rewritten in place for every Hero.
            // Only facing decides the sign: positive when facing right and negative when facing
            // left, reversed for ACTION_DIE; zero stays zero.
            if(animationID != ACTION_DIE){
                if(facing == FACING_LEFT && frameDx[i]>0) frameDx[i] *= -1; 
                else if(facing == FACING_RIGHT && frameDx[i]<0) frameDx[i] *= -1;
            }
            else{
                if(facing == FACING_LEFT && frameDx[i]<0) frameDx[i] *= -1; 
                else if(facing == FACING_RIGHT && frameDx[i]>0) frameDx[i] *= -1;
            }
        }
    }
}
